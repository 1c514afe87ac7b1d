package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.PerkDto

/** Lazy list item for a perk: the perk's content wrapped in a [Block]. */
class PerkItemContent(private val items: List<PerkDto>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index lies outside items; items is indexed
        // directly.
        Block(content = perkBlockContent(items[index]))
    }
}
