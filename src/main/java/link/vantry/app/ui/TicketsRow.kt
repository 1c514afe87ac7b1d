/*
 * Renders a lazy-list row of two equally weighted stat tiles, open tickets and settings needing
 * fixes, and either tile opens the servers tab. Counts arrive precomputed, and the tiles only
 * choose colour and caption from them.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TicketsRow(
    private val tickets: Int,
    private val overdue: Int,
    private val go: HomeNav,
    private val broken: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top) {
            // Overdue only tints and captions this tile; 0 overdue reads "across your servers", 2
            // reads "2 overdue".
            StatTile("Open tickets", tickets.toString(), Modifier.weight(1f),
                if (overdue > 0) warn else ink,
                if (overdue > 0) "$overdue overdue" else "across your servers",
                go.serversTab)
            // Any positive broken count switches from ok to danger, so 0 shows "all settings
            // fine".
            StatTile("Needs fixing", broken.toString(), Modifier.weight(1f),
                if (broken > 0) danger else ok,
                if (broken > 0) "broken settings" else "all settings fine",
                go.serversTab)
        }
    }
}
