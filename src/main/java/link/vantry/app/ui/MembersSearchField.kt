/*
 * Shows a single-line search field as one lazy-list item, backed by two states: every keystroke
 * writes the text, cut to 40 characters, into q, and only the keyboard's search action copies a
 * trimmed q into search, so anything reading search changes only when the query is submitted.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/** The "Search members" field (top of the results), with an ime search that commits the query. */
internal class MembersSearchField(
    private val q: MutableState<String>,
    private val search: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // take(40) silently drops extra input, including pasted text; pasting 45 characters keeps
        // the first 40.
        OutlinedTextField(value = q.value, onValueChange = { q.value = it.take(40) },
            modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(18.dp),
            placeholder = { Text("Search members") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { search.value = q.value.trim() }))
    }
}
