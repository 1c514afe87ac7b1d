/*
 * Builds the scrolling body of a server screen from a loaded HostServerResp, with an optional live
 * HostStatus that, once present, replaces the loaded state, label, tone and player list. Cards are
 * added in a fixed order, and most appear only when an access flag, the free plan, the Minecraft
 * flag, the history length or the console flag calls for them. Every server action is handed to
 * the act callback as a suspend block that returns a nullable string. The live status, console
 * lines, command text and kill-confirmation flag all belong to the caller and are passed through
 * to the cards that read or change them.
 */
package link.vantry.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.FreeInfo
import link.vantry.app.HostCard
import link.vantry.app.HostServerResp
import link.vantry.app.HostStatus
import link.vantry.app.LogLine

/** Body of the server screen's PullToRefreshBox: a LazyColumn of the server's cards. */
@Composable
internal fun BoxScope.HostServerPullToRefreshContent(
    resp: HostServerResp,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    act: (suspend () -> String?) -> Unit,
    env: Env,
    uuid: String,
    console: Boolean,
    logScroll: ScrollState,
    onFiles: () -> Unit,
    onBackups: () -> Unit,
    onSettings: () -> Unit,
    live: MutableState<HostStatus?>,
    snack: SnackbarHostState,
    confirmKill: MutableState<Boolean>,
    lines: SnapshotStateList<LogLine>,
    cmd: MutableState<String>,
) {
    val server = resp.server
    // The live status, when available, overrides the loaded one.
    val state = live.value?.state ?: server.state
    // Label and tone fall back to the loaded server the same way as state, so with no live status
    // all three come from the same loaded snapshot.
    val stateLabel = live.value?.stateLabel ?: server.stateLabel
    val tone = live.value?.tone ?: server.tone
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Server header.
        item { ServerHeaderItem(server, clipboard, scope, resp, stateLabel, tone, snack) }
        // Suspension notice, unless the free plan has lapsed.
        resp.suspendedReason?.let { reason ->
            if (resp.free?.lapsed != true) item { SuspendedItem(reason) }
        }
        // Free plan card.
        resp.free?.let { free -> item { FreeItem(free, act, env, uuid) } }
        // Power controls, for users with control access.
        if (resp.access.control) item { with(HostActionsItem(act, env, uuid, state, confirmKill)) { Content() } }
        // The stats card is always shown and reads live itself, so it updates when the live status
        // changes.
        item { with(HostStatsItem(resp, live)) { Content() } }
        // Minecraft servers only.
        if (resp.minecraft) item { MinecraftItem(resp, live) }
        // History, once there are at least two entries.
        if (resp.history.size >= 2) item { HistoryItem(resp) }
        // Console when allowed; staff must first give a reason, which the owner sees.
        if (console) {
            // The console card gets the shared log lines and command text, so they outlast this
            // item. When console is true the staff-reason card is never shown.
            item { HostServerItem(logScroll, act, env, uuid, resp, lines, state, cmd) }
        } else if (resp.access.needReason) {
            item {
                // A plain remember inside a lazy item keeps the typed reason only while the item
                // stays composed, so scrolling it far off screen can clear it.
                val reason = remember { mutableStateOf("") }
                Block {
                    Text("Staff access", fontWeight = FontWeight.SemiBold)
                    Text(
                        "Say why you’re opening this customer’s console and files. " +
                            "The owner sees it in the server’s activity.",
                        color = muted, style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // take(200) caps the reason at 200 characters, so pasted text longer than that
                    // is cut short rather than rejected.
                    OutlinedTextField(
                        reason.value, { reason.value = it.take(200) },
                        Modifier.fillMaxWidth(), placeholder = { Text("Reason") }, singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The button needs at least 8 characters once spaces are trimmed, so "   abc
                    // " (3 characters) leaves it disabled. The reason state itself is passed on,
                    // not a copy of its text.
                    GradientButton(
                        "Open console and files", onClick = {
                            act { staffAccessRequest(env, uuid, reason) }
                        }, Modifier.fillMaxWidth(),
                        enabled = reason.value.trim().length >= 8,
                    )
                }
            }
        }
        // Settings / files / backups.
        item { ActionsItem(resp, onSettings, uuid, onFiles, onBackups) }
    }
}

/** Name, state, the address (tap to copy) and the server's size. */
@Composable
private fun ServerHeaderItem(server: HostCard, clipboard: ClipboardManager, scope: CoroutineScope, resp: HostServerResp,
    stateLabel: String, tone: String, snack: SnackbarHostState) = Block {
    Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // weight(1f) lets the name take the spare width and pushes the pill to the end of the row.
        Text(server.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Pill(stateLabel, toneColor(tone))
    }
    if (server.address.isNotBlank()) Text(server.address,
        color = dim, fontSize = 12.sp, fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(top = 4.dp).clickable {
            clipboard.setText(AnnotatedString(server.address))
            // The notice runs in scope because the click handler cannot wait for a snackbar.
            scope.launch { copyAddressNotice(snack) }
        })
    // Only blank parts are dropped. The three limit parts always contain text, so in practice only
    // an empty cost is left out, leaving three parts joined by " · ".
    Text(listOf("${mb(resp.limits.memoryMb)} RAM", "${resp.limits.cpuPct}% CPU", "${mb(resp.limits.diskMb)} disk",
        server.cost).filter { it.isNotBlank() }.joinToString(" · "),
        color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
}

@Composable
private fun SuspendedItem(reason: String) = Block {
    Text("⛔ Suspended — $reason", color = danger, style = MaterialTheme.typography.bodySmall)
}

/** A free server runs for a few hours at a time; renewing starts another stretch. */
@Composable
private fun FreeItem(free: FreeInfo, act: (suspend () -> String?) -> Unit, env: Env, uuid: String) = Block {
    Text("Free server", fontWeight = FontWeight.SemiBold)
    // A lapsed plan with removedIn 3 reads "Its time ran out. It is removed in 3 days unless
    // renewed."; with removedIn null it reads "Its time ran out.". A plan that has not lapsed
    // shows the time left instead.
    Text(
        if (free.lapsed) "Its time ran out" + (free.removedIn?.let { ". It is removed in $it days unless renewed." } ?: ".")
        else "Time left: ${free.left}",
        color = if (free.lapsed) warn else muted, style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(8.dp))
    // The label shows the length of one renewal, and canRenew alone decides whether the button can
    // be pressed.
    GradientButton("Renew for ${free.hours} h", { act { env.api.hostRenew(uuid) } }, Modifier.fillMaxWidth(),
        enabled = free.canRenew)
}

/** Who is online, from the live status once it has arrived. */
@Composable
private fun MinecraftItem(resp: HostServerResp, live: MutableState<HostStatus?>) = Block {
    // A live list replaces the loaded one whole, even when it is empty.
    val players = live.value?.players ?: resp.players
    Text("Players online: ${players.size}", fontWeight = FontWeight.SemiBold)
    if (players.isNotEmpty()) Text(players.joinToString(", "), color = muted, style = MaterialTheme.typography.bodySmall)
}

/** CPU and memory over the recent samples. */
@Composable
private fun HistoryItem(resp: HostServerResp) = Block {
    Text("History", fontWeight = FontWeight.SemiBold)
    // Each chart gets the plan limit as its third argument: CPU is paired with the CPU percentage
    // and memory with the memory in megabytes.
    LineChart(resp.history, { it.cpu }, resp.limits.cpuPct.toDouble(), accent)
    LineChart(resp.history, { it.memMb }, resp.limits.memoryMb.toDouble(), ok)
    Text("CPU · memory", color = dim, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 4.dp))
}

/** Settings, files and backups, each as the access allows. */
@Composable
private fun ActionsItem(resp: HostServerResp, onSettings: () -> Unit, uuid: String, onFiles: () -> Unit, onBackups: () -> Unit) = Block {
    Text("Manage", fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp).fillMaxWidth()) {
        // Each button is shown only when its own flag allows it, and weight(1f) makes the shown
        // buttons share the row evenly. If no flag is set, the row is empty under the heading.
        if (resp.access.files) OutlinedButton(onFiles, Modifier.weight(1f)) { Text("Files") }
        if (resp.access.backups) OutlinedButton(onBackups, Modifier.weight(1f)) { Text("Backups") }
        if (resp.access.owner) OutlinedButton(onSettings, Modifier.weight(1f)) { Text("⚙ Settings") }
    }
}
