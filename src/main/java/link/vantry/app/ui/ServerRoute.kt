/*
 * Turns the server overview's user actions into navigation. Each callback pushes a route built
 * from the "id" argument, such as "tickets/<gid>" or "srv/<gid>/<page>", and back pops the stack.
 */
package link.vantry.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import link.vantry.app.Feature

class ServerRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    val gid = e.arguments?.getString("id") ?: ""
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    // Only the feature key is percent-encoded, so a Feature with key "x y" opens
    // "feature/<gid>/x%20y".
    val onOpen: (Feature) -> Unit = remember(nav, gid) { { f -> nav.navigate("feature/$gid/${Uri.encode(f.key)}") } }
    // These callbacks are keyed on nav and gid, so they pick up a changed server id on the next
    // recomposition.
    val onTickets = remember(nav, gid) { { nav.navigate("tickets/$gid") } }
    val onModeration = remember(nav, gid) { { nav.navigate("moderation/$gid") } }
    val onVoicePatrol = remember(nav, gid) { { nav.navigate("voicepatrol/$gid") } }
    val onOpenPage: (String) -> Unit = remember(nav, gid) { { pg -> nav.navigate("srv/$gid/$pg") } }
    ServerScreen(gid, onBack, onOpen, onTickets, onModeration, onVoicePatrol, onOpenPage)
  }
}
