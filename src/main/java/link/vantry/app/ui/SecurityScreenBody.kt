/*
 * Draws the security screen as one scrolling list: a block section and alerts, then a
 * sign-out-elsewhere block, the sessions, and the event history. The code here only draws; every
 * action goes back to the caller through the lambdas it is given. Sessions are keyed by handle and
 * events by a prefixed id, so Compose keeps each row's state with the right item when the lists
 * change.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.EventDto
import link.vantry.app.SecurityResp
import link.vantry.app.SessionDto

/**
 * act takes a suspend action that yields a string, the same shape as revokeOthers and
 * revokeSession, but here it is only passed on to AlertsItem.
 */
@Composable
internal fun BoxScope.SecurityScreenBody(
    resp: SecurityResp,
    onProtect: () -> Unit,
    act: (suspend () -> String) -> Unit,
    env: Env,
    everywhere: () -> Unit,
    signingOut: (SessionDto) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { SecurityBlockItem(resp, onProtect) }
        item { AlertsItem(resp, act, env) }
        item { EverywhereItem(resp, everywhere) }
        item { SessionsHeader() }
        // All keys in one LazyColumn must be unique, so a duplicate handle in resp.sessions makes
        // Compose throw.
        items(
            items = resp.sessions,
            key = { it.handle },
        ) { session ->
            SessionItem(session = session, signingOut = signingOut)
        }
        item { EventsHeader(resp) }
        // With no events a notice fills the gap, and the items call below then adds nothing.
        if (resp.events.isEmpty()) item { NoEventsNotice() }
        // Event keys get an e prefix, so id 7 becomes "e7", to keep them apart from session
        // handles in the shared key space.
        items(
            items = resp.events,
            key = { "e${it.id}" },
        ) { event ->
            Block { EventDetails(event) }
        }
    }
}

/** The way out for every session but this one; the screen asks before it runs. */
@Composable
private fun EverywhereItem(resp: SecurityResp, everywhere: () -> Unit) {
    Block {
        // The count includes the current session; 1 reads "1 session", while 0 or 3 read "0
        // sessions" or "3 sessions".
        Text("Signed in on ${resp.sessions.size} session${if (resp.sessions.size == 1) "" else "s"}", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = everywhere, modifier = Modifier.fillMaxWidth()) {
            Text("Sign out everywhere else", color = danger)
        }
    }
}

@Composable
private fun SessionsHeader() = SectionHeader("Sessions")

/** One session: device or label, where and when it was last seen; the current one can't be signed out here. */
@Composable
private fun SessionItem(session: SessionDto, signingOut: (SessionDto) -> Unit) {
    Block {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // App sessions always show the device; others show the label, or the device when the
            // label is null.
            Text(if (session.app) session.device else (session.label ?: session.device), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The current session gets a badge in place of a Sign out button, so this row offers
            // no way to end it.
            if (session.current) Pill("This device", ok)
            else TextButton(onClick = { signingOut(session) }) { Text("Sign out", color = danger) }
        }
        // A null ip or an empty ago result drops that part, giving "ip · seen …", either part
        // alone, or an empty line.
        Text(listOfNotNull(session.ip, ago(session.lastSeenAt).takeIf { it.isNotEmpty() }?.let { "seen $it" }).joinToString(" · "),
            color = muted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun EventsHeader(resp: SecurityResp) {
    SectionHeader("Security events")
    // The count line appears only when it is above zero; 1 gives "attempt", 2 gives "attempts".
    if (resp.hostile30 > 0) {
        Text("${resp.hostile30} blocked sign-in attempt${if (resp.hostile30 == 1) "" else "s"} in the last 30 days",
            color = warn, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun NoEventsNotice() = EmptyState("No security events yet.")

/** One event: its label in its tone, what and where, and when. */
@Composable
private fun EventDetails(event: EventDto) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(event.label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
            color = when (event.tone) { "bad" -> danger; "warn" -> warn; else -> ink })
        if (event.unfamiliar) Pill("Unfamiliar", warn)
    }
    event.detail?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
    // Null fields and an empty ago result are skipped, so the line holds up to three parts or is
    // blank.
    Text(listOfNotNull(event.device, event.ip, ago(event.at).takeIf { it.isNotEmpty() }).joinToString(" · "),
        color = dim, style = MaterialTheme.typography.bodySmall)
}
