/*
 * Shows the staff hosting screen with a back callback that pops the stack and a second that
 * navigates to "hostserver/" plus the value it receives; StaffHostingEntry wraps the controller
 * and invokes it.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StaffHostingRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        StaffHostingScreen({ nav.popBackStack() }, { u -> nav.navigate("hostserver/$u") })
}

@Composable
internal fun AnimatedContentScope.StaffHostingEntry(nav: NavHostController) = with(StaffHostingRoute(nav)) { invoke(backStackEntry()) }
