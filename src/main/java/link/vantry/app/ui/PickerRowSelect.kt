/*
 * Click handler that hands setEdit the select's name, the chosen option's value and the select's
 * saved value, then closes the picker.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FormItem

internal class PickerRowSelect(
    private val edits: MutableMap<String, Any>,
    private val item: FormItem.Select,
    private val option: FormItem.Option,
    private val open: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setEdit(
            edits = edits,
            name = item.name,
            value = option.value,
            saved = item.value
        )
        // Runs only after setEdit has returned, so the picker closes after the edit is recorded.
        open.value = false
    }
}
