package link.vantry.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Actions slot of the [LargeTopAppBar]: renders the screen's [actions]. */
internal class ScreenActions(
    private val actions: @Composable () -> Unit,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The RowScope is not passed on, so actions cannot use row-only modifiers such as weight.
        actions()
    }
}
