/*
 * Shows the new-server form. Back pops the stack, and a created server opens its hostserver route.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HostNewRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popUpTo("host") first removes entries above host, so going back from the new server
        // skips this form.
        NewServerScreen(onBack = { nav.popBackStack() }, onCreated = { u -> nav.navigate("hostserver/$u") { popUpTo("host") } })
    }
}

@Composable
internal fun AnimatedContentScope.HostNewEntry(nav: NavHostController) = HostNewRoute(nav)(this, backStackEntry())
