/*
 * Chooses a screen by a back-stack entry's "page" argument, handing each the same back action;
 * PubEntry builds the route and invokes it on backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class PageRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        val back: () -> Unit = { nav.popBackStack() }
        // Only "status", "discover" and "commands" match; a missing page or any other value, such
        // as "settings", shows Problem with no retry action.
        when (e.arguments?.getString("page")) {
            "status" -> StatusScreen(back)
            "discover" -> DiscoverScreen(back)
            "commands" -> CommandsScreen(back)
            else -> Problem(message = "That page isn’t in the app yet.", onRetry = null)
        }
    }
}

@Composable
internal fun AnimatedContentScope.PubEntry(nav: NavHostController) = with(PageRoute(nav)) { invoke(backStackEntry()) }
