/*
 * Renders a scrollable breadcrumb trail for the relative path held in shared state, and rewrites
 * that state on taps: the root crumb clears the path, and every other crumb cuts it back to end at
 * itself.
 */
package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** Container root first, then each path segment as a tappable crumb. */
@Composable
internal fun BreadcrumbRow(path: MutableState<String>) {
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Crumb("/home/container") {
            // The empty string stands for the root itself.
            path.value = ""
        }
        // Empty segments are dropped, so stray slashes add no crumbs and an empty path shows only
        // the root.
        val parts = path.value.split("/").filter { seg -> seg.isNotEmpty() }
        parts.forEachIndexed { i, seg ->
            Text(" / ", color = dim)
            Crumb(seg) {
                // For "a/b/c", tapping "b" (i = 1) sets the path to "a/b".
                path.value = parts.take(i + 1).joinToString("/")
            }
        }
    }
}

/** One tappable piece of the path. */
@Composable
private fun Crumb(label: String, onClick: () -> Unit) {
    Text(
        label,
        Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 6.dp),
        color = accent,
        style = MaterialTheme.typography.labelLarge,
    )
}
