/*
 * Lays a page out as one lazy column, with the caller's body lambda as the column's content and
 * the data and reload callback forwarded unchanged, so each page decides its own items.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The padded, scrolling column every page shares: a [LazyColumn] with 16dp content padding and
 * 12dp between sections, running [body] over [data]. Pages just supply their sections.
 *
 * @param body the page's sections, on top of the provided [LazyListScope]
 * @param data the loaded data passed to [body]
 * @param reload passed on to [body]
 */
@Composable
inline fun <T> PageBody(
    noinline body: LazyListScope.(T, () -> Unit) -> Unit,
    data: T,
    noinline reload: () -> Unit,
) {
    // The 16dp padding is applied inside the scrolling area, so it scrolls with the items instead
    // of clipping them.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The body runs as an extension on this LazyListScope, so every item it adds becomes a row
        // of this column, and PageBody adds none of its own.
        body(this, data, reload)
    }
}
