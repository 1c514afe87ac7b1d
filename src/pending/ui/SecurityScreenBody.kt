package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.SecurityResp
import link.vantry.app.SessionDto

@Composable
private fun BoxScope.SecurityScreenBody(
    resp: SecurityResp,
    onProtect: () -> Unit,
    act: (suspend () -> String) -> Unit,
    env: Env,
    everywhere: MutableState<Boolean>,
    signingOut: MutableState<SessionDto?>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { ProtectItem(resp, onProtect) }
        item { ActionsItem(resp, act, env) }
        item { EverywhereItem(resp, everywhere) }
        // Keys must be unique across the whole list, so a repeated session handle makes LazyColumn
        // throw. Keying by handle keeps each row's state with its session when the list changes.
        items(
            items = resp.sessions,
            key = { it.handle },
        ) { session ->
            SessionItem(session = session, signingOut = signingOut)
        }
        item { SessionsHeader() }
        item { EventsHeader(resp) }
        if (resp.events.isEmpty()) item { NoEventsNotice() }
        // The prefix keeps event keys apart from raw session handles in the same list.
        items(
            items = resp.events,
            key = { "e${it.id}" },
        ) { event ->
            Block { EventDetails(event) }
        }
    }
}
