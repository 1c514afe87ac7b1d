/*
 * Draws a horizontally scrolling row of filter chips, one per board in resp.boards. The shared
 * MutableIntState holds the index of the selected board. Tapping a chip writes its index into that
 * state, so anything reading the same state recomposes with the new choice.
 */
package link.vantry.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.BoardsResp

/** The board picker is a single-select chip row. */
internal class BoardChipsItem(private val resp: BoardsResp, private val pick: MutableIntState) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Selection is matched by list position, so if pick holds an index outside the boards
            // list, no chip shows as selected.
            resp.boards.forEachIndexed { i, b ->
                FilterChip(
                    selected = i == pick.intValue,
                    onClick = { pick.intValue = i },
                    label = { BoardLabel(b) },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = accent.copy(alpha = 0.25f), selectedLabelColor = ink),
                )
            }
        }
    }
}
