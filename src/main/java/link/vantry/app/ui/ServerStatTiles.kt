package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A row of three tiles (Discover, Commands, Status) in the Servers list, each
 * publishing its key through [onPub] when tapped.
 */
@Composable
internal fun LazyItemScope.ServerStatTiles(onPub: (String) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every tile has weight 1, so the three share the row's width equally after the two 12dp
        // gaps.
        StatTile("Discover", "🧭", Modifier.weight(1f), sky, "find servers") {
            onPub("discover")
        }
        StatTile("Commands", "⌘", Modifier.weight(1f), accent2, "every command") {
            onPub("commands")
        }
        StatTile("Status", "●", Modifier.weight(1f), ok, "is Vantry up") {
            onPub("status")
        }
    }
}
