/*
 * Shows WebPageScreen for a back-stack entry's "path" argument, with back popping the stack;
 * WebEntry builds the route and invokes it on backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class WebPageRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // With no path argument the screen is given "/".
        WebPageScreen(path = e.arguments?.getString("path") ?: "/", onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.WebEntry(nav: NavHostController) = with(WebPageRoute(nav)) { invoke(backStackEntry()) }
