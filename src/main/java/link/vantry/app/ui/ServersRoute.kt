/*
 * Shows the servers list and turns its two callbacks into navigation: opening a server goes to
 * server/<id>, and onPub goes to pub/<pg>.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ServersRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ServersScreen(onOpen = { id -> nav.navigate("server/$id") }, onPub = { pg -> nav.navigate("pub/$pg") })
    }
}
