/*
 * Shows a server's ticket list and turns a tapped TicketSummary into navigation to
 * "ticket/<gid>/<id>", with back popping the stack.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import link.vantry.app.TicketSummary

class TicketsRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    val gid = e.arguments?.getString("id") ?: ""
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    // The lambda captures gid, so it is keyed on gid; for example, a summary with id 7 in server
    // "42" opens "ticket/42/7".
    val onOpen: (TicketSummary) -> Unit = remember(nav, gid) { { t -> nav.navigate("ticket/$gid/${t.id}") } }
    TicketsScreen(gid, onBack, onOpen)
  }
}

@Composable
internal fun AnimatedContentScope.TicketsEntry(nav: NavHostController) = TicketsRoute(nav)(this, backStackEntry())
