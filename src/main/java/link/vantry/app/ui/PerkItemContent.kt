/*
 * Renders one perk of a lazy list: the invoke operator looks up the perk at the index and hands
 * Block a lambda that shows the title in semibold above the body in muted small text.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import link.vantry.app.PerkDto

/** Lazy list item for a perk: the perk's content wrapped in a [Block]. */
class PerkItemContent(private val items: List<PerkDto>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Block(content = perkBlockContent(items[index]))
    }
}

private fun perkBlockContent(p: PerkDto): @Composable () -> Unit = {
    Text(p.title, fontWeight = FontWeight.SemiBold)
    Text(p.body, color = muted, style = MaterialTheme.typography.bodySmall)
}
