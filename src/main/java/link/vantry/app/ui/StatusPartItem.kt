package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.StatusPart

/** Lazy-list item content that renders one status part inside a themed block. */
class StatusPartItem(
    private val items: List<StatusPart>,
    private val tone: (StatusPart) -> StatusTone,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The lazy list's item count must equal items.size, or this lookup throws.
        val part = items[index]
        Block {
            StatusScreenPartContent(part, tone)
        }
    }
}
