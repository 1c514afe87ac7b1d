package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FormItem

internal class PickerOptionSelect2(
    private val edits: MutableMap<String, Any>,
    private val item: FormItem.Select,
    private val option: FormItem.Option,
    private val open: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Stores the option's value as the edit for the item's name, given its original value, then
     * closes.
     */
    override fun invoke() {
        setEdit(
            edits = this.edits,
            name = this.item.name,
            value = this.option.value,
            saved = this.item.value
        )
        this.open.value = false
    }
}
