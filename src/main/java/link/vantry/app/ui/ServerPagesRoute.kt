/*
 * Picks one server sub-page screen from the "page" argument, and every sub-page shares the "id"
 * server argument and a pop-back callback. An unknown or missing page shows a Problem message
 * instead.
 */
package link.vantry.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ServerPagesRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    val gid = e.arguments?.getString("id") ?: ""
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    // Server sub-page chosen by the "page" argument.
    when (e.arguments?.getString("page")) {
      "members" -> {
        // This lambda is also keyed on gid, so it is rebuilt when the server id changes instead of
        // navigating with a stale one.
        val onOpenMember = remember(nav, gid) { { uid: String -> nav.navigate("member/$gid/$uid") } }
        MembersScreen(gid, onBack, onOpenMember)
      }
      "leaderboards" -> LeaderboardsScreen(gid, onBack)
      "audit" -> AuditScreen(gid, onBack)
      "health" -> {
        // Uri.encode escapes the key so a "/" cannot split the route; for example, key "a/b"
        // becomes "feature/<gid>/a%2Fb".
        val onHealthSetting = remember(nav, gid) { { key: String -> nav.navigate("feature/$gid/${Uri.encode(key)}") } }
        HealthScreen(gid, onBack, onHealthSetting)
      }
      "analytics" -> AnalyticsScreen(gid, onBack)
      else -> Problem("That page isn’t in the app yet.", null)
    }
  }
}

@Composable
internal fun AnimatedContentScope.SrvEntry(nav: NavHostController) = ServerPagesRoute(nav)(this, backStackEntry())
