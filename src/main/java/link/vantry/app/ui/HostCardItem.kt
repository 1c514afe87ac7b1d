package link.vantry.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import link.vantry.app.HostCard

class HostCardItem(private val items: List<HostCard>, private val go: HomeNav) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int): Unit {
        val c = items[i]
        // Remembered on go and c, so recomposition reuses the click lambda until either changes.
        Block(Modifier.bounceClick(remember(go, c) { { go.hostServer(c.uuid) } })) { cardContent(c) }
    }
}

/** A hosted server's card body: name and type, with its state as a pill coloured by tone. */
@Composable
private fun cardContent(c: HostCard) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(c.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(c.typeName, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        // The same tones as the hosting tab: "on" running, "bad" failed, "busy" changing, else idle.
        Pill(c.stateLabel, toneColor(c.tone))
    }
}
