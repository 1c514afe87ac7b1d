package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import link.vantry.app.HostCard

class HostCardItem(private val items: List<HostCard>, private val go: HomeNav) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int): Unit {
        val c = items[i]
        // Remembered on go and c, so recomposition reuses the click lambda until either changes.
        Block(Modifier.bounceClick(remember(go, c) { { go.openCard(c) } })) { cardContent(c) }
    }
}
