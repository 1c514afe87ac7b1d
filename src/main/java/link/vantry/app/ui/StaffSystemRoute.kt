/*
 * Shows the staff system screen with one back callback that pops the navigation stack;
 * StaffSystemEntry wraps the controller in the route and invokes it with the entry from
 * backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StaffSystemRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        StaffSystemScreen({ nav.popBackStack() })
}

@Composable
internal fun AnimatedContentScope.StaffSystemEntry(nav: NavHostController) = with(StaffSystemRoute(nav)) { invoke(backStackEntry()) }
