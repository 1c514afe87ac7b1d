/*
 * Maps the backups destination onto BackupsScreen. It passes the "uuid" argument, or an empty
 * string when it is absent, plus a back action that pops the stack.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class BackupsRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    val uuid = e.arguments?.getString("uuid") ?: ""
    // The trailing Unit discards popBackStack's Boolean result, so the lambda fits a () -> Unit
    // callback.
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    BackupsScreen(uuid, onBack)
  }
}

@Composable
internal fun AnimatedContentScope.HostBackupsEntry(nav: NavHostController) = BackupsRoute(nav)(this, backStackEntry())
