/*
 * Shows the staff security screen with one back callback that pops the navigation stack;
 * StaffSecurityEntry wraps the controller in the route and invokes it with the entry from
 * backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StaffSecurityRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        StaffSecurityScreen({ nav.popBackStack() })
}

@Composable
internal fun AnimatedContentScope.StaffSecurityEntry(nav: NavHostController) = with(StaffSecurityRoute(nav)) { invoke(backStackEntry()) }
