package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HostSettingsRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uuid = entry.arguments?.getString("uuid").orEmpty()
        // After deletion, pops back to the host route but keeps it, dropping every screen above it
        // for this server.
        HostSettingsScreen(uuid = uuid, onBack = { nav.popBackStack() }, onDeleted = { nav.popBackStack("host", inclusive = false) }, onAdvanced = { nav.navigate("hostmore/$uuid") })
    }
}

@Composable
internal fun AnimatedContentScope.HostSettingsEntry(nav: NavHostController) = HostSettingsRoute(nav)(this, backStackEntry())
