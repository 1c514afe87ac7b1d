/*
 * Renders FeatureScreen titled "Settings" from a back-stack entry's "id" and "key" arguments, with
 * back popping the stack; FeatureEntry wraps a new route around the controller and invokes it on
 * backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class FeatureSettingsRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // Absent arguments become "" rather than null, so the screen always gets a string for both
        // id and key.
        FeatureScreen(
            serverId = e.arguments?.getString("id") ?: "",
            key = e.arguments?.getString("key") ?: "",
            title = "Settings",
            onBack = { nav.popBackStack() },
        )
    }
}

@Composable
internal fun AnimatedContentScope.FeatureEntry(nav: NavHostController) = with(FeatureSettingsRoute(nav)) { invoke(backStackEntry()) }
