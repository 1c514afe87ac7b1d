/*
 * Renders a "Leave" text button whose click runs three steps in a fixed order: it resets the
 * leaving flag, empties the shared edit map, then calls onBack.
 */
package link.vantry.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Button that drops the pending edits and navigates back.
 */
internal class FeatureLeaveButton(
    private val onBack: () -> Unit,
    private val edits: SnapshotStateMap<String, Any?>,
    private val leaving: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                leaving.value = false
                edits.clear()
                onBack()
            },
            content = { Text("Leave") }
        )
    }
}
