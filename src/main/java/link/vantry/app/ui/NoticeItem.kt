package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyListScope

/** A single list item showing [message] as a notice. */
internal fun LazyListScope.NoticeItem(message: String) {
    // Adds exactly one item, with no key or content type.
    item { Notice(message) }
}
