package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HostServerRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing uuid argument becomes an empty string, which is passed on and embedded in
        // every child route.
        val uuid = entry.arguments?.getString("uuid").orEmpty()
        HostServerScreen(uuid = uuid, onBack = { nav.popBackStack() }, onFiles = { nav.navigate("hostfiles/$uuid") }, onBackups = { nav.navigate("hostbackups/$uuid") }, onSettings = { nav.navigate("hostsettings/$uuid") })
    }
}

@Composable
internal fun AnimatedContentScope.HostServerEntry(nav: NavHostController) = HostServerRoute(nav)(this, backStackEntry())
