/*
 * Renders one option of a select field as a tappable row with a radio button and label; the row
 * and the button both hand the shared edits map and open flag to a selection helper.
 */
package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import link.vantry.app.FormItem

@Composable
fun PickerOptionRow(scope: LazyItemScope, index: Int, items: List<FormItem.Option>, edits: MutableMap<String, Any>, item: FormItem.Select, open: MutableState<Boolean>, v: String) {
    // index must lie within items, or this lookup throws.
    val option = items[index]
    Row(Modifier.fillMaxWidth().clickable {
        PickerRowSelect(edits, item, option, open)()
    }.padding(vertical = 6.dp), Arrangement.Start, Alignment.CenterVertically) {
        // Selected only when this option's value equals v, so options with equal values all show
        // as selected.
        RadioButton(selected = option.value == v, onClick = {
            PickerRadioSelect(edits, item, option, open)()
        })
        // Long labels stop at two lines and end in an ellipsis.
        Text(option.label, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
