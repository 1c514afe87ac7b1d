/*
 * Renders one form item of a lazy list by index, passing its value and the shared edit map to
 * Field.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import link.vantry.app.FormItem

class FeatureItemContent(
    private val items: List<IndexedValue<FormItem>>,
    private val edits: SnapshotStateMap<String, Any>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        Field(
            item = items[index].value,
            edits = edits
        )
    }
}
