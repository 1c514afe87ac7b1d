/*
 * Shows the monitors screen as a navigation destination whose back action pops the current entry
 * off the stack. MonitorsEntry builds the route and invokes it with its receiver scope.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MonitorsRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MonitorsScreen(onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.MonitorsEntry(nav: NavHostController) = MonitorsRoute(nav)(this, backStackEntry())
