/*
 * Shows the staff screen with three callbacks: back pops the stack, the second navigates to
 * "staff/" plus its argument, and the trailing lambda opens "me/protect", whose page name matches
 * ProtectScreen in AppPageRoute.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StaffRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        StaffScreen({ nav.popBackStack() }, { k -> nav.navigate("staff/$k") }) {
            nav.navigate("me/protect")
        }
}

@Composable
internal fun AnimatedContentScope.StaffEntry(nav: NavHostController) = with(StaffRoute(nav)) { invoke(backStackEntry()) }
