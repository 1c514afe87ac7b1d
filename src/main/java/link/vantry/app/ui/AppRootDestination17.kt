package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppRootDestination17(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
      run {
        // A missing uuid argument becomes an empty string, which is passed on and embedded in
        // every child route.
        val s = entry.arguments?.getString("uuid").orEmpty()
        HostServerScreen(uuid = s, onBack = { nav.popBackStack() }, onFiles = { nav.navigate("hostfiles/$s") }, onBackups = { nav.navigate("hostbackups/$s") }, onSettings = { nav.navigate("hostsettings/$s") })
      }
    }
}

@Composable
internal fun AnimatedContentScope.HostServerEntry(nav: NavHostController) = AppRootDestination17(nav)(this, backStackEntry())
