/*
 * Lays out the host home screen as one lazy list built from a HostHome snapshot, in a fixed order:
 * an optional preview banner, then credits, rewards, offers when the count is positive, owned
 * servers, shared servers when there are any, and finally actions. Callbacks pass straight through
 * to the cards, and every server row reports its uuid to onServer.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.HostHome

// Content of the pull-to-refresh box on the host home screen.
@Composable
internal fun BoxScope.HostScreenBody(
    home: HostHome,
    onCredits: () -> Unit,
    reload: () -> Unit,
    onOffers: () -> Unit,
    onServer: (String) -> Unit,
    onNew: () -> Unit,
    onMonitors: () -> Unit,
    snack: SnackbarHostState,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (home.preview) item { PreviewBanner() }

        item { CreditsCard(home, onCredits) }
        item { RewardsCard(home.rewards, snack, reload) }
        if (home.offers > 0) item { OffersCard(home, onOffers) }

        item { ServersTitle(home) }
        if (home.servers.isEmpty()) item { EmptyServers() }
        // Keying rows by uuid lets Compose keep each row's state when the list changes order.
        items(home.servers, key = { it.uuid }) { card ->
            HostRow(card) { onServer(card.uuid) }
        }

        if (home.shared.isNotEmpty()) {
            item { SharedTitle() }
            // The "sh-" prefix keeps these keys distinct from the owned-server keys even if a uuid
            // appears in both lists, since LazyColumn keys must be unique.
            items(home.shared, key = { "sh-${it.uuid}" }) { card ->
                HostRow(card) { onServer(card.uuid) }
            }
        }

        item { ActionsCard(onNew, onMonitors) }
    }
}
