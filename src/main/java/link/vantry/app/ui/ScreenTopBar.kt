@file:OptIn(ExperimentalMaterial3Api::class)

package link.vantry.app.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A [LargeTopAppBar] whose title starts big and collapses as content
 * scrolls, driven by [behavior].
 */
internal class ScreenTopBar(
    private val behavior: TopAppBarScrollBehavior,
    private val title: String,
    private val onBack: (() -> Unit)?,
    private val actions: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Transparent at rest; a near-opaque background once content scrolls under the bar.
        val colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            scrolledContainerColor = bg.copy(alpha = 0.94f),
            navigationIconContentColor = ink,
            titleContentColor = ink,
            actionIconContentColor = ink,
        )
        // The bar collapses only if the same behavior's nestedScrollConnection is attached to the
        // scrolling content. The slot objects are recreated on every recomposition.
        LargeTopAppBar(
            title = ScreenTitle(title),
            navigationIcon = ScreenBackButton(onBack),
            actions = ScreenActions(actions),
            colors = colors,
            scrollBehavior = behavior,
        )
    }
}
