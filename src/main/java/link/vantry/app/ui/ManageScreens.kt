/*
 * Composable screens for a server's support tickets, moderation cases and warnings, and voice
 * incidents, plus the color mapping for ticket priority. Each screen gets a load and a reload
 * function from rememberLoad under a key built from the server id and the current view. Each
 * renders three states: a spinner while there is no data and loading is on, a Problem panel with
 * retry when there is no data otherwise, and a pull-to-refresh list once data exists. Writes run
 * through the callable from rememberAct, which gets the screen's snackbar host and reload. Confirm
 * dialogs are driven by local state that list buttons set, and their confirm button clears that
 * state before launching the action.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package link.vantry.app.ui

import android.text.format.DateUtils
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import kotlinx.coroutines.launch
import link.vantry.app.ApiError
import link.vantry.app.Incident
import link.vantry.app.ModCase
import link.vantry.app.TicketSummary
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Matching is exact and case-sensitive, so a value such as "Urgent", or any value not listed,
 * falls through to muted.
 */
fun priorityColor(p: String) = when (p) {
    "urgent" -> danger
    "high" -> warn
    "low" -> dim
    else -> muted
}

@Composable
fun TicketsScreen(serverId: String, onBack: () -> Unit, onOpen: (TicketSummary) -> Unit) {
    val env = LocalEnv.current
    // Holds the filter key that is passed to env.api.tickets; it starts at "open" and only the
    // chips below change it.
    var show by remember { mutableStateOf("open") }
    // The key includes show, so each filter has its own key; for example, server "42" with the
    // Closed chip gives "42/closed".
    val (load, reload) = rememberLoad("$serverId/$show") { env.api.tickets(serverId, show) }
    Screen("Tickets", onBack) {
        Column(Modifier.padding(it)) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each pair is (filter key, label); only the key is compared with show and sent to
                // the API, and only the label is displayed.
                listOf("open" to "Open", "unanswered" to "Never answered", "unclaimed" to "Unclaimed", "closed" to "Closed", "all" to "All").forEach { (k, label) ->
                    FilterChip(selected = show == k, onClick = { show = k }, label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = accent.copy(alpha = .2f), selectedLabelColor = accent))
                }
            }
            // Read once into a local so that the null checks in the when smart-cast it to non-null
            // in the else branch.
            val data = load.data
            Box(Modifier.weight(1f)) {
                when {
                    // Branch order matters: with no data, load.loading picks the spinner over the
                    // error panel; once data exists, later reloads keep the old list and show
                    // progress through PullToRefreshBox's indicator.
                    data == null && load.loading -> Loading()
                    // With no error text, Problem gets an empty string; reload is handed over as
                    // its retry action.
                    data == null -> Problem(load.error ?: "", reload)
                    else -> PullToRefreshBox(load.loading, reload) {
                        LazyColumn(
                            Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // An empty result shows one EmptyState item instead of rows; ticket
                            // rows are keyed by id so each row keeps its identity when the list
                            // changes.
                            if (data.tickets.isEmpty()) item { EmptyState("Nothing here for this filter.") }
                            else items(data.tickets, key = { it.id }) { t ->
                                Block(Modifier.bounceClick { onOpen(t) }) {
                                    Row(verticalAlignment = Alignment.Top) {
                                        Text("#${t.number}", color = accent, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.width(8.dp))
                                        Column(Modifier.weight(1f)) {
                                            // A ticket with a null subject shows "No subject", cut
                                            // to two lines.
                                            Text(t.subject ?: "No subject", fontWeight = FontWeight.SemiBold, maxLines = 2)
                                            // ago never returns null, so listOfNotNull always
                                            // keeps its entry, which is "" when createdAt is
                                            // missing or unparsable.
                                            Text(listOfNotNull(t.user?.name, t.claimedBy?.name, ago(t.createdAt)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
                                        }
                                        // The raw priority string picks the color, and only the
                                        // displayed text is uppercased, so "high" shows as "HIGH"
                                        // in warn.
                                        Text(t.priority.uppercase(), color = priorityColor(t.priority), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TicketScreen(serverId: String, ticketId: Int, onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The key has a "/t/" segment, so it differs from the list screen's keys for the same server;
    // for example, "42/t/7" for ticket 7.
    val (load, reload) = rememberLoad("$serverId/t/$ticketId") { env.api.ticket(serverId, ticketId) }
    // Claim, reply, note and close requests all go through act, which is built once from this
    // screen's snackbar and reload.
    val act = rememberAct(snack, reload)
    // Composer text, note/reply mode, whether the close dialog is up, and the close reason; all of
    // this stays local to the screen.
    var text by remember { mutableStateOf("") }
    var asNote by remember { mutableStateOf(false) }
    var closing by remember { mutableStateOf(false) }
    var reason by remember { mutableStateOf("") }
    // Stays null until the first load succeeds; the title suffix, the action buttons and the
    // bottom bar appear only once it is set.
    val d = load.data
    Screen("Ticket" + (d?.let { " #${it.ticket.number}" } ?: ""), onBack,
        actions = {
            d?.let { d ->
                if (d.ticket.open) {
                    // Claim state comes from the last loaded data, and the click sends its
                    // negation, so an unclaimed ticket sends true; the label changes only when d
                    // changes.
                    val claimed = d.ticket.claimedBy != null
                    TextButton(onClick = { act { env.api.ticketClaim(serverId, ticketId, !claimed) } }) {
                        Text(if (claimed) "Unclaim" else "Claim")
                    }
                    // Only opens the dialog below; the close request is sent from the dialog's
                    // confirm button.
                    TextButton(onClick = { closing = true }) { Text("Close") }
                }
            }
        },
        bottomBar = {
            if (d != null) Surface(color = panel) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The switch picks between ticketNote and ticketReply when Send is
                        // pressed; it does not touch text already typed.
                        Switch(asNote, { asNote = it })
                        Spacer(Modifier.width(8.dp))
                        Text(if (asNote) "Internal note" else "Reply (DMs them)", color = if (asNote) warn else muted)
                    }
                    // Input longer than 2000 characters is cut by take, so a long paste keeps only
                    // its first 2000; the field is disabled once the ticket is closed.
                    OutlinedTextField(
                        text, { text = it.take(2000) }, Modifier.fillMaxWidth(),
                        label = { Text(if (asNote) "Note for operators…" else "Message the user…") },
                        enabled = d.ticket.open,
                    )
                    // body is captured at click time, and also clears the field only after the API
                    // call returns normally, so the draft stays if the call throws.
                    Button(
                        onClick = {
                            val body = text
                            act { (if (asNote) env.api.ticketNote(serverId, ticketId, body) else env.api.ticketReply(serverId, ticketId, body)).also { text = "" } }
                        },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        enabled = d.ticket.open && text.isNotBlank()
                    ) { Text(if (asNote) "Save note" else "Send") }
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        Box(Modifier.padding(pad)) {
            // Uses the same three-state order as the tickets list: spinner, then error with retry,
            // then the refreshable list.
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    LazyColumn(
                        Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A single header item holds the summary block, the optional notes and the
                        // MESSAGES heading, so they scroll with the messages.
                        item {
                            Column(Modifier.padding(horizontal = 16.dp)) {
                                Block {
                                    Row { Text(d.ticket.subject ?: "No subject", fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Text(d.ticket.category ?: "", color = muted) }
                                    // listOfNotNull drops the opener line when user is null and
                                    // drops the closed line when closedAt is null; for example,
                                    // closedAt set with closeReason "spam" gives "Closed <ago> —
                                    // spam".
                                    Text(
                                        listOfNotNull(
                                            d.ticket.user?.let { "Opened by ${it.name} (${ago(d.ticket.createdAt)})" },
                                            if (d.ticket.claimedBy != null) "Claimed by ${d.ticket.claimedBy?.name}" else "Unclaimed",
                                            if (d.ticket.closedAt != null) "Closed ${ago(d.ticket.closedAt)}" + (d.ticket.closeReason?.let { " — $it" } ?: "") else null,
                                        ).joinToString("\n"),
                                        color = muted, style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                Spacer(Modifier.height(10.dp))
                                // The NOTES heading and block are shown only when at least one
                                // note exists.
                                if (d.notes.isNotEmpty()) {
                                    Text("NOTES", color = muted, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                                    Block(Modifier.padding(vertical = 4.dp)) {
                                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                            // Each note renders as "<ago> · <body>", with " ·
                                            // <author>" appended only when an author is present.
                                            d.notes.forEach { n -> Text("${ago(n.createdAt)} · ${n.body}${n.author?.let { " · ${it.name}" } ?: ""}", style = MaterialTheme.typography.bodySmall) }
                                        }
                                    }
                                }
                                Text("MESSAGES", color = muted, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                            }
                        }
                        // Messages are laid out by index; MessageItemContent returns a function
                        // that is called with the item scope and the index, and the items are not
                        // keyed.
                        items(d.messages.size) { i -> Box(Modifier.padding(horizontal = 16.dp)) { MessageItemContent(d.messages, env)(this@items, i) } }
                        // This footer appears only for a closed ticket whose closedBy is known,
                        // and it repeats closeReason after a dash.
                        if (!d.ticket.open && d.ticket.closedBy != null) item {
                            Text("Closed by ${d.ticket.closedBy?.name}${d.ticket.closeReason?.let { " — $it" } ?: ""}",
                                color = muted, modifier = Modifier.padding(horizontal = 16.dp))
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside Screen so it overlays the whole page; the reason is capped at 900
    // characters and captured into r before act runs.
    if (closing) AlertDialog(onDismissRequest = { closing = false }, confirmButton = {
        TextButton(onClick = {
            closing = false
            val r = reason
            act { env.api.ticketClose(serverId, ticketId, r) }
        }) { Text("Close ticket") }
    }, dismissButton = { TextButton(onClick = { closing = false }) { Text("Cancel") } },
        title = { Text("Close ticket") },
        text = { Column { Text("The transcript is saved and the channel is deleted, the same as the Close button in Discord.", color = muted); Spacer(Modifier.height(10.dp)); OutlinedTextField(reason, { reason = it.take(900) }, Modifier.fillMaxWidth(), label = { Text("Reason (optional)") }) } },
        containerColor = panel)
}

@Composable
fun ModerationScreen(serverId: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The key has no tab in it, so both tabs are filled from one moderation load and switching
    // tabs does not start a new load.
    val (load, reload) = rememberLoad("$serverId/mod") { env.api.moderation(serverId) }
    val act = rememberAct(snack, reload)
    // 0 selects the Cases tab and 1 selects the Warnings tab, matching the order of the labels
    // below.
    var tab by remember { mutableIntStateOf(0) }
    // editing holds the case whose reason dialog is open; removing holds the warning id awaiting
    // confirmation; null means no dialog.
    var editing by remember { mutableStateOf<ModCase?>(null) }
    var removing by remember { mutableStateOf<Int?>(null) }

    Screen("Moderation", onBack, snackbarHost = { SnackbarHost(snack) }) {
        Column(Modifier.padding(it)) {
            TabRow(selectedTabIndex = tab, containerColor = bg, contentColor = accent) {
                listOf("Cases", "Warnings").forEachIndexed { i, l -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(l) }) }
            }
            val data = load.data
            Box(Modifier.weight(1f)) {
                when {
                    data == null && load.loading -> Loading()
                    data == null -> Problem(load.error ?: "", reload)
                    else -> PullToRefreshBox(load.loading, reload) {
                        LazyColumn(
                            Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            if (tab == 0) {
                                // Cases are keyed by case number, since rows are keyed by number
                                // and the reason update is sent by number.
                                if (data.cases.isEmpty()) item { EmptyState("None.") }
                                else items(data.cases, key = { it.number }) { c ->
                                    Block {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text("#${c.number}", color = accent, fontWeight = FontWeight.Bold)
                                            Spacer(Modifier.width(8.dp))
                                            Column(Modifier.weight(1f)) {
                                                // Falls back to userTag when the case's user has no
                                                // resolved object.
                                                Text("${c.action} · ${c.user?.name ?: c.userTag}", fontWeight = FontWeight.SemiBold)
                                                // The moderator is left out when null, while a
                                                // missing reason shows as "no reason" rather than
                                                // being dropped.
                                                Text(listOfNotNull(c.moderator?.name, c.reason ?: "no reason", ago(c.createdAt)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
                                            }
                                            TextButton(onClick = { editing = c }) { Text("Edit") }
                                        }
                                    }
                                }
                            } else {
                                if (data.warnings.isEmpty()) item { EmptyState("None.") }
                                else items(data.warnings, key = { it.id }) { w ->
                                    Block {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Column(Modifier.weight(1f)) {
                                                // A warning with no resolved user shows an empty
                                                // name line.
                                                Text(w.user?.name.orEmpty(), fontWeight = FontWeight.SemiBold)
                                                // A null reason is dropped, leaving just the age.
                                                Text(listOfNotNull(w.reason, ago(w.createdAt)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
                                            }
                                            TextButton(onClick = { removing = w.id }) { Text("Remove") }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // remember is keyed on the case number, so opening a different case starts from that case's
    // reason; edits are capped at 1000 characters.
    editing?.let { c ->
        var r by remember(c.number) { mutableStateOf(c.reason ?: "") }
        // Save closes the dialog first, then sends the edited reason r for c.number through act.
        AlertDialog(onDismissRequest = { editing = null }, containerColor = panel,
            confirmButton = { TextButton({ editing = null; act { env.api.caseReason(serverId, c.number, r) } }) { Text("Save") } },
            dismissButton = { TextButton({ editing = null }) { Text("Cancel") } },
            title = { Text("Case #${c.number} · ${c.action}") },
            text = { OutlinedTextField(r, { r = it.take(1000) }, Modifier.fillMaxWidth(), label = { Text("Reason") }, minLines = 3) })
    }
    // Only the warning id is kept, which is all deleteWarning needs.
    removing?.let { wid ->
        AlertDialog(onDismissRequest = { removing = null }, containerColor = panel,
            confirmButton = { TextButton({ removing = null; act { env.api.deleteWarning(serverId, wid) } }) { Text("Yes") } },
            dismissButton = { TextButton({ removing = null }) { Text("Cancel") } },
            title = { Text("Remove this warning?") })
    }
}

@Composable
fun VoicePatrolScreen(serverId: String, onBack: () -> Unit, onSettings: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // Kept as a MutableState object instead of a delegate so it can be handed to
    // VoicePatrolContent, which can then change it.
    val onlyReview = remember { mutableStateOf(false) }
    // onlyReview is part of the load key, so switching between "Needs review" and "All" triggers a
    // separate load.
    val (load, reload) = rememberLoad("$serverId/vp/${onlyReview.value}") { env.api.voicePatrol(serverId, onlyReview.value) }
    // act is shared by the channel picker items, the incident confirmation and the content, all
    // reporting through the same snackbar.
    val act = rememberAct(snack, reload)
    // picking shows the channel chooser; confirm holds an incident and the op string to apply, and
    // stays null when there is nothing to confirm.
    val picking = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf<Pair<Incident, String>?>(null) }

    // VoicePatrolContent returns a function of the padding, built from the shared state objects,
    // and it is invoked here with Screen's padding.
    Screen("VoicePatrol", onBack, snackbarHost = { SnackbarHost(snack) }) { VoicePatrolContent(load, reload, act, env, serverId, onSettings, picking, onlyReview, confirm)(it) }

    val d = load.data
    // The chooser appears only when data is loaded; its only button is Cancel, so choosing a
    // channel happens inside VoicePatrolItem, which receives picking.
    if (picking.value && d != null) AlertDialog(onDismissRequest = { picking.value = false }, containerColor = panel,
        confirmButton = { TextButton({ picking.value = false }) { Text("Cancel") } },
        title = { Text("Choose what to listen to") },
        text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                // Channels are laid out by index; each item gets the whole list, act and the
                // loaded data.
                items(d.voiceChannels.size) { VoicePatrolItem(d.voiceChannels, act, env, serverId, picking, d)(this, it) }
            }
        })

    // The title uses the label of the choice whose op matches; when no choice has that op, the raw
    // op string becomes the title.
    confirm.value?.let { (i, op) ->
        AlertDialog(onDismissRequest = { confirm.value = null }, containerColor = panel,
            confirmButton = { TextButton({ confirm.value = null; act { env.api.incident(serverId, i.id, op) } }) { Text("Yes, do it") } },
            dismissButton = { TextButton({ confirm.value = null }) { Text("Cancel") } },
            title = { Text(i.choices.firstOrNull { it.op == op }?.label ?: op) },
            text = { Text("This acts on ${i.user?.name ?: "this member"} in your server. Transcripts can be wrong — make sure this is right.") })
    }
}
