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
import link.vantry.app.Incident
import link.vantry.app.ModCase
import link.vantry.app.TicketSummary
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Only these three exact lowercase values get their own color. Anything else, including other
 * casing, falls back to muted.
 */
fun priorityColor(p: String) = when (p) {
    "urgent" -> danger
    "high" -> warn
    "low" -> dim
    else -> muted
}

@Composable
fun TicketsScreen(serverId: String, onBack: () -> Unit, onOpen: (TicketSummary) -> Unit) {
    val env = localEnv.current
    var show by remember { mutableStateOf("open") }
    // The filter is part of the load key, so each chip selection loads its own list.
    val (load, reload) = rememberLoad("$serverId/$show") { env.api.tickets(serverId, show) }
    Screen("Tickets", onBack) {
        Column(Modifier.padding(it)) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first value of each pair is what is sent to the API as the filter. The
                // second is only the chip label.
                listOf("open" to "Open", "unanswered" to "Never answered", "unclaimed" to "Unclaimed", "closed" to "Closed", "all" to "All").forEach { (k, label) ->
                    FilterChip(selected = show == k, onClick = { show = k }, label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = accent.copy(alpha = .2f), selectedLabelColor = accent))
                }
            }
            val data = load.data
            Box(Modifier.weight(1f)) {
                when {
                    // The spinner shows only before any data has arrived. Later reloads keep the
                    // list on screen and use the pull-to-refresh indicator.
                    data == null && load.loading -> Loading()
                    // load.error can be null, in which case Problem receives "".
                    data == null -> Problem(load.error ?: "", reload)
                    else -> PullToRefreshBox(load.loading, reload) {
                        LazyColumn(
                            Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Ticket ids must be unique within a list, because LazyColumn throws
                            // on duplicate keys.
                            if (data.tickets.isEmpty()) item { EmptyState("Nothing here for this filter.") }
                            else items(data.tickets, key = { it.id }) { t ->
                                Block(Modifier.bounceClick { onOpen(t) }) {
                                    Row(verticalAlignment = Alignment.Top) {
                                        Text("#${t.number}", color = accent, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.width(8.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(t.subject ?: "No subject", fontWeight = FontWeight.SemiBold, maxLines = 2)
                                            // ago never returns null, so listOfNotNull always
                                            // keeps its entry, which is "" when openedAt is
                                            // missing or unparsable.
                                            Text(listOfNotNull(t.user?.name, t.claimedBy?.name, ago(t.openedAt)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
                                        }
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
    val env = localEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("$serverId/t/$ticketId") { env.api.ticket(serverId, ticketId) }
    // Passing reload as after means every completed action refetches the ticket.
    val act = rememberAct(snack, reload)
    var text by remember { mutableStateOf("") }
    var asNote by remember { mutableStateOf(false) }
    var closing by remember { mutableStateOf(false) }
    var reason by remember { mutableStateOf("") }
    val d = load.data
    Screen("Ticket" + (d?.let { " #${it.ticket.number}" } ?: ""), onBack,
        actions = {
            d?.let { d ->
                if (d.ticket.open) {
                    // claimed is read at composition time. The tap sends its opposite, so the
                    // button toggles the current state.
                    val claimed = d.ticket.claimedBy != null
                    TextButton(onClick = { act { env.api.claim(serverId, ticketId, !claimed)?.message } }) {
                        Text(if (claimed) "Unclaim" else "Claim")
                    }
                    TextButton(onClick = { closing = true }) { Text("Close") }
                }
            }
        },
        bottomBar = {
            if (d != null) Surface(color = panel) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Switch(asNote, { asNote = it })
                        Spacer(Modifier.width(8.dp))
                        Text(if (asNote) "Internal note" else "Reply (DMs them)", color = if (asNote) warn else muted)
                    }
                    // Input beyond 2000 characters is dropped without notice.
                    OutlinedTextField(
                        text, { text = it.take(2000) }, Modifier.fillMaxWidth(),
                        label = { Text(if (asNote) "Note for operators…" else "Message the user…") },
                        enabled = d.ticket.open,
                    )
                    // body is captured at tap time, so edits made during confirmation do not
                    // change what is sent. The draft is cleared only after reply returns without
                    // throwing, so a failed request keeps the text.
                    Button(
                        onClick = {
                            val body = text
                            act { env.api.reply(serverId, ticketId, body, asNote)?.message.also { text = "" } }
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
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    LazyColumn(
                        Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item {
                            Column(Modifier.padding(horizontal = 16.dp)) {
                                Block {
                                    // A missing category renders as an empty string rather than a
                                    // label.
                                    Row { Text(d.ticket.subject ?: "No subject", fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Text(d.ticket.category ?: "", color = muted) }
                                    Text(
                                        listOfNotNull(
                                            d.ticket.user?.let { "Opened by ${it.name} (${ago(d.ticket.openedAt)})" },
                                            if (d.ticket.claimedBy != null) "Claimed by ${d.ticket.claimedBy?.name}" else "Unclaimed",
                                            if (d.ticket.closedAt != null) "Closed ${ago(d.ticket.closedAt)}" + (d.ticket.closedReason?.let { " — $it" } ?: "") else null,
                                        ).joinToString("\n"),
                                        color = muted, style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                Spacer(Modifier.height(10.dp))
                                if (d.events.isNotEmpty()) {
                                    Text("EVENTS", color = muted, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                                    Block(Modifier.padding(vertical = 4.dp)) {
                                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                            d.events.forEach { e -> Text("${ago(e.at)} · ${e.type}${e.by?.let { " · ${it.name}" } ?: ""}", style = MaterialTheme.typography.bodySmall) }
                                        }
                                    }
                                }
                                Text("MESSAGES", color = muted, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                            }
                        }
                        // Messages have no key, so rows are identified by position.
                        items(d.messages) { m -> Bubble(m, env) }
                        // This footer appears only when the ticket is closed and closedBy is set.
                        if (!d.ticket.open && d.ticket.closedBy != null) item {
                            Text("Closed by ${d.ticket.closedBy}${d.ticket.closedReason?.let { " — $it" } ?: ""}",
                                color = muted, modifier = Modifier.padding(horizontal = 16.dp))
                        }
                    }
                }
            }
        }
    }
    // The dialog is dismissed before the action starts, and the reason is copied at tap time.
    // reason itself is not cleared, so reopening the dialog shows the previous text.
    if (closing) AlertDialog(onDismissRequest = { closing = false }, confirmButton = {
        TextButton(onClick = {
            closing = false
            val r = reason
            act { env.api.close(serverId, ticketId, r)?.message }
        }) { Text("Close ticket") }
    }, dismissButton = { TextButton(onClick = { closing = false }) { Text("Cancel") } },
        title = { Text("Close ticket") },
        text = { Column { Text("The transcript is saved and the channel is deleted, the same as the Close button in Discord.", color = muted); Spacer(Modifier.height(10.dp)); OutlinedTextField(reason, { reason = it.take(900) }, Modifier.fillMaxWidth(), label = { Text("Reason (optional)") }) } },
        containerColor = panel)
}

@Composable
fun ModerationScreen(serverId: String, onBack: () -> Unit) {
    val env = localEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("$serverId/mod") { env.api.moderation(serverId) }
    // Editing a case or removing a warning reloads the whole moderation payload afterwards.
    val act = rememberAct(snack, reload)
    var tab by remember { mutableIntStateOf(0) }
    // This holds the case as it was when Edit was tapped, not a live row.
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
                                // Cases are keyed by number and warnings by id. Each key must be
                                // unique within its list.
                                if (data.cases.isEmpty()) item { EmptyState("None.") }
                                else items(data.cases, key = { it.number }) { c ->
                                    Block {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text("#${c.number}", color = accent, fontWeight = FontWeight.Bold)
                                            Spacer(Modifier.width(8.dp))
                                            Column(Modifier.weight(1f)) {
                                                Text("${c.action} · ${c.targetName}", fontWeight = FontWeight.SemiBold)
                                                Text(listOfNotNull(c.moderatorName, c.reason ?: "no reason", ago(c.createdAt)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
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
                                                Text(w.targetName, fontWeight = FontWeight.SemiBold)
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
    // Keying on the case number reseeds the draft from that case's reason, or "", whenever a
    // different case is opened.
    editing?.let { c ->
        var r by remember(c.number) { mutableStateOf(c.reason ?: "") }
        AlertDialog(onDismissRequest = { editing = null }, containerColor = panel,
            confirmButton = { TextButton({ editing = null; act { env.api.editCase(serverId, c.number, r)?.message } }) { Text("Save") } },
            dismissButton = { TextButton({ editing = null }) { Text("Cancel") } },
            title = { Text("Case #${c.number} · ${c.action}") },
            text = { OutlinedTextField(r, { r = it.take(1000) }, Modifier.fillMaxWidth(), label = { Text("Reason") }, minLines = 3) })
    }
    // Only the warning id is kept, which is all removeWarning needs.
    removing?.let { wid ->
        AlertDialog(onDismissRequest = { removing = null }, containerColor = panel,
            confirmButton = { TextButton({ removing = null; act { env.api.removeWarning(serverId, wid)?.message } }) { Text("Yes") } },
            dismissButton = { TextButton({ removing = null }) { Text("Cancel") } },
            title = { Text("Remove this warning?") })
    }
}

@Composable
fun VoicePatrolScreen(serverId: String, onBack: () -> Unit, onSettings: () -> Unit) {
    val env = localEnv.current
    val snack = remember { SnackbarHostState() }
    var onlyReview by remember { mutableStateOf(false) }
    // onlyReview is part of the load key, so switching between "Needs action" and "All" triggers a
    // separate load.
    val (load, reload) = rememberLoad("$serverId/vp/$onlyReview") { env.api.voicePatrol(serverId, onlyReview) }
    val act = rememberAct(snack, reload)
    var picking by remember { mutableStateOf(false) }
    var confirm by remember { mutableStateOf<Pair<Incident, String>?>(null) }

    Screen("VoicePatrol", onBack, snackbarHost = { SnackbarHost(snack) }) {
        val data = load.data
        when {
            data == null && load.loading -> Loading()
            data == null -> Problem(load.error ?: "", reload)
            else -> PullToRefreshBox(load.loading, reload, Modifier.padding(it).fillMaxSize()) {
                LazyColumn(
                    Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // This banner is independent of the transcription and recording blocks below
                    // and can appear together with them.
                    if (data.restricted) item {
                        Block(Modifier.border(1.dp, danger.copy(alpha = .4f), MaterialTheme.shapes.extraLarge)) {
                            Text("The bot cannot see any voice channels. Give it View Channels and Move Members in the server, then come back.", color = danger)
                        }
                    }
                    // A null transcription is treated as switched off and links to settings. A
                    // non-null one that is not ok shows a message chosen by reason, and unknown
                    // reasons get the generic retry text.
                    if (data.transcription == null) {
                        item { Block(Modifier.bounceClick(onSettings)) { Text("Turn transcription on if you want A.I. flags on recordings →", color = accent, fontWeight = FontWeight.SemiBold) } }
                    } else if (!data.transcription.ok) item {
                        Text(when (data.transcription.reason) {
                            "no_deepgram_key" -> "Add your Deepgram key to start transcribing."
                            "key_invalid", "key_scope" -> "Your Deepgram key stopped working. Re-add it in settings."
                            "budget_exceeded" -> "This month's transcription budget is used up."
                            else -> "Transcription got lost — it will retry."
                        }, color = warn)
                    }
                    // While a recording runs, only the Stop control is offered. The Record button
                    // needs availability "full" and transcription ok, so a null transcription
                    // hides it.
                    if (data.recording != null) item {
                        Block(Modifier.border(1.dp, warn, MaterialTheme.shapes.extraLarge)) {
                            Row { Text("${data.recording.channelName} is being recorded · ${ago(data.recording.startedAt)}", fontWeight = FontWeight.SemiBold); Spacer(Modifier.weight(1f)); TextButton({ act { env.api.stopRecording(serverId)?.message } }) { Text("Stop") } }
                            Text("If you can still see this after a chat has clearly ended, please tell us. Reminder to tell your users.", color = muted, style = MaterialTheme.typography.bodySmall)
                        }
                    } else if (data.availability == "full" && data.transcription?.ok == true) item {
                        OutlinedButton(onClick = { picking = true }, modifier = Modifier.fillMaxWidth()) { Text("Record a channel") }
                    }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Both chips read one Boolean, so exactly one is always selected.
                            FilterChip(onlyReview, { onlyReview = true }, { Text("Needs action") })
                            FilterChip(!onlyReview, { onlyReview = false }, { Text("All") })
                        }
                    }
                    val incidents = data.incidents
                    if (incidents.isEmpty()) item { EmptyState(if (onlyReview) "Nothing waiting for you." else "No incidents.") }
                    else items(incidents, key = { it.id }) { i ->
                        Block {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${i.flagKind} · ${i.user?.name ?: "someone"}", fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.weight(1f)); Text(ago(i.createdAt), color = muted, style = MaterialTheme.typography.bodySmall)
                            }
                            i.quote?.let { Text("\"$it\"", color = muted, style = MaterialTheme.typography.bodyMedium) }
                            i.summary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            // Choice buttons only stage the incident and op. Nothing is sent until
                            // the confirm dialog is accepted.
                            if (i.choices.isNotEmpty()) {
                                Spacer(Modifier.height(6.dp))
                                i.choices.forEach { c ->
                                    OutlinedButton({ confirm = i to c.op }, Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                                        Text(c.label ?: c.op)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // load.data is read again here, outside the Screen content, because the picker needs
    // voiceChannels.
    val d = load.data
    if (picking && d != null) AlertDialog(onDismissRequest = { picking = false }, containerColor = panel,
        confirmButton = { TextButton({ picking = false }) { Text("Cancel") } },
        title = { Text("Record a channel") },
        text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                items(d.voiceChannels) { c ->
                    Text(c.name, Modifier.fillMaxWidth().clickable {
                        picking = false
                        act { env.api.record(serverId, c.id)?.message }
                    }.padding(vertical = 12.dp))
                }
            }
        })

    // The dialog uses the incident snapshot taken at tap time. The title shows the matching
    // choice's label and falls back to the raw op.
    confirm?.let { (i, op) ->
        AlertDialog(onDismissRequest = { confirm = null }, containerColor = panel,
            confirmButton = { TextButton({ confirm = null; act { env.api.voiceAction(serverId, i.id, op)?.let { r -> "${r.label}${r.note?.let { " · $it" } ?: ""}" } } }) { Text("Yes, do it") } },
            dismissButton = { TextButton({ confirm = null }) { Text("Cancel") } },
            title = { Text(i.choices.firstOrNull { it.op == op }?.label ?: op) },
            text = { Text("This acts on ${i.user?.name ?: "this member"} in your server. Transcripts can be wrong — make sure this is right.") })
    }
}
