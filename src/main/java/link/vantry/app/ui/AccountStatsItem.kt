/*
 * Lays out three stat tiles in one row, each sending its own key string through onMe when clicked.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The three stat tiles: Reminders / Playlists / Standing. */
internal class AccountStatsItem(
    private val onMe: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tile gets weight 1f, so the three share the row's width equally. The
                    // keys "reminders", "playlists" and "standing" use the same onMe route as the
                    // MFA card's "protect".
                    StatTile("Reminders", "⏰", Modifier.weight(1f), warn, "DMs from Vantry", onClick = { onMe("reminders") })
                    StatTile("Playlists", "🎵", Modifier.weight(1f), accent2, "your music", onClick = { onMe("playlists") })
                    StatTile("Standing", "⚖️", Modifier.weight(1f), ok, "your record", onClick = { onMe("standing") })
                }
    }
}
