/*
 * Shows two filter chips driven by a single shared onlyReview flag: "All" shows selected when it
 * is false and "Needs review" when it is true, so exactly one is selected. Each click sets the
 * flag rather than toggling it, so clicking the selected chip changes nothing.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal class VoicePatrolFilters(
    private val onlyReview: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(!onlyReview.value, { onlyReview.value = false }, label = { Text("All") })
            FilterChip(onlyReview.value, { onlyReview.value = true }, label = { Text("Needs review") })
        }
    }
}
