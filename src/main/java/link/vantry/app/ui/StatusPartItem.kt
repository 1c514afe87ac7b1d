/*
 * Renders one status part per lazy-list index: invoke looks up the part and wraps its content in
 * Block, showing name and scope beside a coloured pill, then an optional note. The tone result is
 * computed once and shared by pill and note.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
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
        // Throws if index is outside items, so the lazy list's item count must match this list.
        val part = items[index]
        Block {
            StatusScreenPartContent(part, tone)
        }
    }
}

/** A part's name, what it covers, its state in its colour, and any note. */
@Composable
private fun StatusScreenPartContent(part: StatusPart, tone: (StatusPart) -> StatusTone) {
    val t = tone(part)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the text column the leftover width, pushing the pill to the row's end.
        Column(Modifier.weight(1f)) {
            Text(part.name, fontWeight = FontWeight.Bold)
            Text(part.what, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Pill(t.label, t.color)
    }
    // Shown only for a non-empty note; a non-null since appends " · since " plus ago's text.
    if (part.note.isNotEmpty()) Text(part.note + (part.since?.let { " · since " + ago(it) } ?: ""), color = t.color, style = MaterialTheme.typography.bodySmall)
}
