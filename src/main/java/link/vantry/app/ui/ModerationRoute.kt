/*
 * Shows ModerationScreen for a back-stack entry's "id" argument, with back popping the stack;
 * ModerationEntry builds the route and invokes it on backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ModerationRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // A missing id reaches the screen as "" rather than null.
        ModerationScreen(serverId = e.arguments?.getString("id") ?: "", onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.ModerationEntry(nav: NavHostController) = with(ModerationRoute(nav)) { invoke(backStackEntry()) }
