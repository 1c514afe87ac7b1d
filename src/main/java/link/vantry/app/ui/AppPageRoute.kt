/*
 * Chooses a screen from the entry's "page" argument and gives each screen a back callback that
 * pops the controller's stack; MeEntry wraps the controller in a route and invokes it.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Picks the screen for the "page" argument; unknown or missing pages show a problem message. */
class AppPageRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val back: () -> Unit = { nav.popBackStack() }
        // Missing arguments or a missing key give null, which reaches else just like an unknown
        // page name.
        when (entry.arguments?.getString("page")) {
            "appeals" -> AppealsScreen(back)
            "playlists" -> PlaylistsScreen(back)
            "referrals" -> ReferralsScreen(back)
            "reminders" -> RemindersScreen(back)
            "premium" -> PremiumScreen(back)
            "standing" -> StandingScreen(back) { nav.navigate("me/appeals") }
            "protect" -> ProtectScreen(back)
            else -> Problem("That page isn’t in the app yet.", null)
        }
    }
}

/**
 * with makes the route a receiver so its member extension invoke resolves inside this
 * AnimatedContentScope.
 */
@Composable
internal fun AnimatedContentScope.MeEntry(nav: NavHostController) = with(AppPageRoute(nav)) { invoke(backStackEntry()) }
