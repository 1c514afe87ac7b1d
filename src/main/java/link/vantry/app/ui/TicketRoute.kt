/*
 * Opens TicketScreen from a back-stack entry's "id" and "tid" arguments, with back popping the
 * stack; TicketEntry builds the route and invokes it on backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class TicketRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // "tid" is parsed to an Int, so "12" gives 12, while a missing or non-numeric value such
        // as "abc" gives 0.
        TicketScreen(serverId = e.arguments?.getString("id") ?: "", ticketId = e.arguments?.getString("tid")?.toIntOrNull() ?: 0, onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.TicketEntry(nav: NavHostController) = with(TicketRoute(nav)) { invoke(backStackEntry()) }
