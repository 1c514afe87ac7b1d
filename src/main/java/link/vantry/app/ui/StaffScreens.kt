/*
 * Renders the read-only staff screens: a section menu, system health, a security log that can be
 * filtered by kind, and hosting support requests with node status. Each public screen gives
 * StaffPage a key and a suspend fetch. StaffPage loads through rememberLoad and passes the result
 * to a LazyListScope builder, which emits one list item per block or row. The row composables only
 * read the loaded response and report taps through callbacks. The only local state is the security
 * log's kind filter, which is part of the load key. Small formatters turn byte counts and seconds
 * into short labels.
 */
package link.vantry.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.DiscordHealth
import link.vantry.app.MachineHealth
import link.vantry.app.NodeDto
import link.vantry.app.ProcHealth
import link.vantry.app.StaffEvent
import link.vantry.app.StaffHostingResp
import link.vantry.app.StaffSecurityResp
import link.vantry.app.StaffSection
import link.vantry.app.SupportDto
import link.vantry.app.SystemResp
import java.util.Locale

/** Read-only staff screens. Each loads through [StaffPage], which handles
 *  loading, errors, retry and pull-to-refresh. */

/** Format a byte count as gigabytes (`1.5 GB`); `—` for null. */
internal fun gb(b: Double?): String =
    if (b == null) "—" else "%.1f GB".format(Locale.US, b / (1024.0 * 1024.0 * 1024.0))

/**
 * Truncates rather than rounds, so 1572864 bytes is 1.5 MiB and shows as "1 MB".
 */
private fun mbOf(b: Double) = "${(b / (1024 * 1024)).toLong()} MB"

/** Seconds as a short uptime: whole days from 48 hours on, else hours and minutes. */
internal fun uptime(s: Double): String {
    // Hours are truncated first, and the branch is chosen from them. For example, 180000 s gives
    // h=50 and "2 days"; 5400 s gives h=1 and "1h 30m"; 59 s gives "0m".
    val h = (s / 3600).toLong()
    return when {
        h >= 48 -> "${h / 24} days"
        h >= 1 -> "${h}h ${((s % 3600) / 60).toLong()}m"
        else -> "${(s / 60).toLong()}m"
    }
}

/** Shared scaffold for the read-only staff screens: load, then list the result. */
@Composable
private fun <T : Any> StaffPage(
    title: String,
    onBack: () -> Unit,
    key: String,
    fetch: suspend () -> T,
    extraOnError: @Composable () -> Unit = {},
    body: LazyListScope.(T) -> Unit,
) {
    // The st value carries data, loading and error. The reload callback re-runs fetch, and the
    // load is tied to key, so passing a new key starts a fresh load.
    val (st, reload) = rememberLoad(key) { fetch() }
    Screen(title, onBack) { pad ->
        Box(Modifier.padding(pad)) {
            val data = st.data
            // The full-screen spinner shows only before any data exists. Once data is loaded, a
            // later reload keeps the old list on screen and shows the pull-to-refresh indicator
            // instead (see PullToRefreshBox below).
            if (data == null && st.loading) {
                Loading()
            } else if (data == null) {
                Column {
                    // A null error still shows the problem view, with an empty message and a retry
                    // that calls reload.
                    Problem(st.error ?: "", reload)
                    Box(Modifier.padding(16.dp)) { extraOnError() }
                }
            } else {
                PullToRefreshBox(isRefreshing = st.loading, onRefresh = reload) {
                    LazyColumn(Modifier.fillMaxSize()) { body(data) }
                }
            }
        }
    }
}

/**
 * Entry menu: lists the staff sections returned for this account, and each row sends its section
 * key to onSection.
 */
@Composable
fun StaffScreen(onBack: () -> Unit, onSection: (String) -> Unit, onProtect: () -> Unit = {}) {
    val env = LocalEnv.current
    StaffPage(
        title = "Staff tools", onBack = onBack, key = "staff",
        fetch = { env.api.staff() },
        // Shown under the error when the staff tools fail to load.
        extraOnError = { GradientButton("Set up 2-step codes", onClick = onProtect, modifier = Modifier.fillMaxWidth()) },
    ) { d ->
        if (d.sections.isEmpty()) item { Text("No staff permissions for this account.", color = muted) }
        // LazyColumn keys must be unique within one list, so section keys must not repeat. An
        // empty list emits no rows, only the notice above.
        items(d.sections, key = { it.key }) { SectionRow(it, onSection) }
        item { Text("Every view here is read-only; nothing in this app changes platform state.", color = muted, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun StaffSystemScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    StaffPage(
        title = "System health", onBack = onBack, key = "staff/system",
        fetch = { env.api.staffSystem() },
    ) { s ->
        item { SystemHeader(s) }
        // Discord and machine blocks appear only when the response has them. The load block is
        // always emitted and prints "No load figures." when machine is missing.
        s.discord?.let { d -> item { DiscordBlock(d) } }
        item { SystemStats(s) }
        item { SystemLoad(s) }
        s.machine?.let { m -> item { MachineBlock(m) } }
        if (s.lavalink.isNotEmpty()) item { LavalinkBlock(s) }
        item { SystemFooter(env, s) }
    }
}

/**
 * A null process is reported as not answering. Otherwise the parts are joined with " · ", and CPU
 * and lag drop out when null. For example, uptime 7200 s, rss 104857600 and CPU 12.4 give "up 2h
 * 0m · 100 MB memory · 12% CPU".
 */
@Composable private fun ProcBlock(name: String, p: ProcHealth?) = Block {
    Text(name, fontWeight = FontWeight.Bold)
    if (p == null) Text("Not answering.", color = danger) else Text(
        listOfNotNull("up " + uptime(p.uptimeS), mbOf(p.rss) + " memory",
            p.cpuPct?.let { "%.0f%% CPU".format(Locale.US, it) },
            p.loopP99?.let { "%.0fms lag (p99)".format(Locale.US, it) }).joinToString(" · "),
        color = muted, style = MaterialTheme.typography.bodySmall)
}

/**
 * Shows security events, optionally narrowed to one kind chosen from chips in the header.
 */
@Composable
fun StaffSecurityScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    // A null kind means no filter; the "All" chip is selected and null is passed to staffSecurity.
    var kind by remember { mutableStateOf<String?>(null) }
    // Re-key on the kind so changing the filter refetches.
    StaffPage(
        title = "Security log", onBack = onBack, key = "staff/security/${kind ?: ""}",
        fetch = { env.api.staffSecurity(kind) },
    ) { d ->
        item { SecurityHeader(d, kind) { kind = it } }
        item { Text("Every entry is read-only; act on it from its audit trail on the web.", color = muted, style = MaterialTheme.typography.bodySmall) }
        if (d.events.isEmpty()) item { Text("No events for this filter.", color = muted) }
        // Events are keyed by id, so ids must be unique within one response.
        items(d.events, key = { it.id }) { EventRow(it) }
    }
}

/**
 * Lists support requests first, then nodes; tapping a support row can open that server through
 * onServer.
 */
@Composable
fun StaffHostingScreen(onBack: () -> Unit, onServer: (String) -> Unit) {
    val env = LocalEnv.current
    StaffPage(
        title = "Hosting (staff)", onBack = onBack, key = "staff/hosting",
        fetch = { env.api.staffHosting() },
    ) { d ->
        item { HostingHeader(d) }
        if (d.support.isEmpty()) item { Text("No open support tickets.", color = muted) }
        // Support and node rows share one LazyColumn, so the "s-" and "n-" prefixes keep a support
        // uuid from clashing with a node id as a list key.
        items(d.support, key = { "s-" + it.uuid }) { s -> SupportRow(s, d, onServer) }
        if (d.nodes.isNotEmpty()) {
            item { NodesHeader(d) }
            items(d.nodes, key = { "n-" + it.id }) { node -> NodeRow(node) }
        }
        item { Text("Triage & resolution happen in Tickets; no node state changes here.", color = muted, style = MaterialTheme.typography.bodySmall) }
    }
}

// ── The staff pages' rows ──────────────────────────────────────────
/** One staff list row, inset like the rest of the page. */
@Composable private fun StaffRow(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { Block(modifier) { content() } }

@Composable private fun SectionRow(s: StaffSection, onSection: (String) -> Unit) =
    StaffRow(Modifier.bounceClick { onSection(s.key) }) {
        Text(s.label, fontWeight = FontWeight.Bold)
        if (s.sub.isNotEmpty()) Text(s.sub, color = muted, style = MaterialTheme.typography.bodySmall)
    }

@Composable private fun SystemHeader(s: SystemResp) = StaffRow {
    // The header counts warnings. A warning with level "error" shows in danger colour, and any
    // other level uses warn.
    Text(if (s.warnings.isEmpty()) "All systems normal" else "${s.warnings.size} need a look", fontWeight = FontWeight.Bold)
    s.warnings.forEach { Text(it.text, color = if (it.level == "error") danger else warn, style = MaterialTheme.typography.bodySmall) }
}

@Composable private fun DiscordBlock(d: DiscordHealth) = StaffRow {
    Text("Discord", fontWeight = FontWeight.Bold)
    Text(
        "${if (d.ready) "Ready" else "Not ready"} · ${d.ping}ms · ${d.guilds} servers · ${d.members} members · ${d.commands} commands · ${d.shards} shards",
        color = if (d.ready) muted else danger, style = MaterialTheme.typography.bodySmall,
    )
}

@Composable private fun SystemStats(s: SystemResp) = Column {
    Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { ProcBlock("Bot", s.bot) }
    Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { ProcBlock("Dashboard", s.dashboard) }
}

@Composable private fun SystemLoad(s: SystemResp) = StaffRow {
    Text("Load", fontWeight = FontWeight.Bold)
    // When present, each load figure has two decimals, so [0.5, 1.25] on 4 CPUs reads "0.50 · 1.25
    // on 4 CPUs".
    val m = s.machine
    Text(
        if (m == null || m.load.isEmpty()) "No load figures." else m.load.joinToString(" · ") { "%.2f".format(Locale.US, it) } + " on ${m.cpus} CPUs",
        color = muted, style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The gb helper shows "—" for any missing memory or disk figure, so a partial report still
 * renders.
 */
@Composable private fun MachineBlock(m: MachineHealth) = StaffRow {
    Text("Machine", fontWeight = FontWeight.Bold)
    Text(
        "Memory ${gb(m.memUsed)} of ${gb(m.memTotal)} · disk ${gb(m.diskUsed)} of ${gb(m.diskTotal)} · up ${uptime(m.uptimeS)}",
        color = muted, style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Each music node gets its own line. The frames-short note is added only when framesDeficit is
 * non-null, and a disconnected node's line turns danger colour.
 */
@Composable private fun LavalinkBlock(s: SystemResp) = StaffRow {
    Text("Music nodes", fontWeight = FontWeight.Bold)
    s.lavalink.forEach { n ->
        Text(
            "${n.id}: ${if (n.connected) "connected" else "down"} · ${n.playing}/${n.players} playing" +
                (n.framesDeficit?.let { " · $it frames short" } ?: ""),
            color = if (n.connected) muted else danger, style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The page's web view, for what the app doesn't show. */
@Composable private fun SystemFooter(env: Env, s: SystemResp) {
    if (s.web.isNotEmpty()) TextButton({ env.openWeb(if (s.web.startsWith("https://")) s.web else env.api.base + s.web) }) { Text("Open on the web") }
}

@Composable private fun SecurityHeader(d: StaffSecurityResp, kind: String?, onKind: (String?) -> Unit) {
    // The chips scroll sideways. Picking one calls onKind, and in StaffSecurityScreen that changes
    // the load key, which refetches. Tapping the chip that is already selected sets the same kind
    // again rather than clearing it.
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(kind == null, { onKind(null) }, { Text("All") })
        d.kinds.forEach { k -> FilterChip(kind == k.kind, { onKind(k.kind) }, { Text("${k.kind} ${k.count}") }) }
    }
}

@Composable private fun EventRow(e: StaffEvent) = StaffRow {
    // An empty label falls back to the event kind. Tone "ok" uses ink, and every other tone uses
    // toneColor.
    Text(e.label.ifEmpty { e.kind }, fontWeight = FontWeight.Bold, color = toneColor(e.tone).takeIf { e.tone != "ok" } ?: ink)
    // Null user or ip drops out, and an empty ago() result is mapped to null so it drops out too,
    // leaving no stray separator.
    Text(listOfNotNull(e.user, e.ip, ago(e.at).ifEmpty { null }).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
    e.detail?.let { Text(it, color = dim, style = MaterialTheme.typography.bodySmall) }
}

@Composable private fun HostingHeader(d: StaffHostingResp) = StaffRow {
    // The counts come from the lists in the response, e.g. 3 nodes with 2 online read "2 of 3
    // nodes online".
    Text("${d.nodes.count { it.online }} of ${d.nodes.size} nodes online · ${d.support.size} support requests", fontWeight = FontWeight.Bold)
}

/** A server whose owner asked for support; staff who may enter open it. */
@Composable private fun SupportRow(s: SupportDto, d: StaffHostingResp, onServer: (String) -> Unit) =
    StaffRow(if (d.canEnter) Modifier.bounceClick { onServer(s.uuid) } else Modifier) {
        Text(s.name, fontWeight = FontWeight.Bold)
        // Owner, state and the "until" deadline each drop out when null; the deadline is formatted
        // by dueText.
        Text(listOfNotNull(s.owner, s.state, s.until?.let { "until " + dueText(it) }).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
    }

@Composable private fun NodesHeader(d: StaffHostingResp) =
    Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { SectionHeader("Nodes (${d.nodes.size})") }

@Composable private fun NodeRow(n: NodeDto) = StaffRow {
    // The name turns danger colour whenever the node is offline, even if it is also in
    // maintenance.
    Text(n.name, fontWeight = FontWeight.Bold, color = if (n.online) ink else danger)
    // Maintenance takes precedence in the status word. A node in maintenance reads "maintenance"
    // whether or not it is online, and the agent part appears only when agentVersion is set.
    Text(
        listOfNotNull(n.location, if (n.maintenance) "maintenance" else if (n.online) "online" else "offline",
            "${n.servers} servers", "memory ${mb(n.usedMem)} of ${mb(n.memoryMb)}", "disk ${mb(n.usedDisk)} of ${mb(n.diskMb)}",
            n.agentVersion?.let { "agent $it" }).joinToString(" · "),
        color = muted, style = MaterialTheme.typography.bodySmall,
    )
}
