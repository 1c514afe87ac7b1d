/*
 * Bold save-button label that reads "Saving…" while the shared saving flag is set.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.SaveButtonLabel(saving: MutableState<Boolean>) {
    // Reading the state here recomposes the label whenever the flag flips.
    Text(
        if (saving.value) {
            "Saving…"
        } else {
            "Save"
        },
        fontWeight = FontWeight.Bold,
    )
}
