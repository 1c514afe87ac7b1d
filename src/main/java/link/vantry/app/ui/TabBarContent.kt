package link.vantry.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** The tab bar, shown only while the current route is one of [TAB_ROUTES] and hidden on pushed screens.
 *  `goTab` switches to the tab whose route it is given. */
internal class TabBarContent(
    private val route: String,
    private val goTab: (String) -> Unit,
) {
    @Composable
    operator fun invoke(changed: Int = 0) {
        val composer = currentComposer
        // When the low two bits of changed are 2 and the composer is skipping, the previous output
        // is kept untouched.
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(470344732, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous> (AppRoot.kt:140)")
            // Pushed screens emit nothing here, so the bar disappears without removing its slot.
            if (route in TAB_ROUTES) TabBar(route, goTab)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
