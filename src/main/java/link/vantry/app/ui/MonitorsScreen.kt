/*
 * Shows the monitor list loaded under the "host/monitors" key, with an add form above one row per
 * monitor. Every write (add, check now, pause or resume, delete) is handed to the single act
 * callback built from the snackbar and reload, so all calls share one path. The add form keeps its
 * fields in its own remembered state. The status colours come from statusColor, which colours both
 * the status pill and each hourly square.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import link.vantry.app.MonitorDto
import link.vantry.app.MonitorsResp

/** Hosting → monitors: uptime checks on an address, a port or one of your servers. */
@Composable
fun MonitorsScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The load is destructured into its current state and a reload function. The same reload goes
    // to the error view and to rememberAct.
    val (load, reload) = rememberLoad("host/monitors") { env.api.monitors() }
    val act = rememberAct(snack, reload)
    Screen("Monitors", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                // Data is checked before the loading flag. Once data exists, it stays on screen
                // during a later reload instead of falling back to the spinner.
                d == null && load.loading -> Loading()
                // No data and not loading means the load failed. A missing error message is shown
                // as an empty string, with reload as the retry.
                d == null -> Problem(load.error ?: "", reload)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    item { AddMonitor(d, act) }
                    // With 3 monitors and a max of 5, this reads "Your monitors · 3 of 5".
                    item { SectionLabel("Your monitors · ${d.monitors.size} of ${d.max}") }
                    if (d.monitors.isEmpty()) item { EmptyState("No monitors yet.") }
                    // Keying by id lets each row keep its identity and state when monitors are
                    // added or removed above it.
                    items(d.monitors, key = { it.id }) { MonitorRow(it, act) }
                }
            }
        }
    }
}

/**
 * Each pair is the kind value sent to the API and its chip label. List order is chip order.
 */
private val kinds = listOf("http" to "Website", "tcp" to "Port", "ping" to "Ping", "server" to "Your server")

/** The add form; the target is an address, or one of your servers for the "server" kind. */
@Composable
private fun AddMonitor(d: MonitorsResp, act: (suspend () -> String?) -> Unit) = Block {
    val env = LocalEnv.current
    var name by remember { mutableStateOf("") }
    // The form starts on "http", the first kind.
    var kind by remember { mutableStateOf("http") }
    var target by remember { mutableStateOf("") }
    // Stays null until a server chip is tapped.
    var server by remember { mutableStateOf<String?>(null) }
    Text("Add a monitor", fontWeight = FontWeight.Bold)
    // The name is capped at 60 characters and the target below at 200; longer input is cut, not
    // rejected.
    OutlinedTextField(name, { name = it.take(60) }, Modifier.fillMaxWidth().padding(top = 8.dp), singleLine = true,
        label = { Text("Name") })
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for ((k, label) in kinds) FilterChip(kind == k, { kind = k }, { Text(label) })
    }
    // The "server" kind replaces the address field with one chip per server from the response. The
    // typed target stays in state while hidden.
    if (kind == "server") FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (s in d.servers) FilterChip(server == s.uuid, { server = s.uuid }, { Text(s.name) })
    } else OutlinedTextField(target, { target = it.take(200) }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(if (kind == "http") "https://…" else if (kind == "tcp") "host:port" else "Host") })
    Spacer(Modifier.height(8.dp))
    GradientButton("Add monitor", {
        act {
            // takeIf sends null unless the kind is "server". A server picked earlier and then
            // switched away from is therefore not sent.
            env.api.addMonitor(name.trim(), kind, target.trim(), server.takeIf { kind == "server" })
                .also { name = ""; target = "" }
        }
    }, Modifier.fillMaxWidth(), enabled = name.isNotBlank() && d.monitors.size < d.max)
}

/**
 * Any status other than up, down or paused, such as an unknown value, falls to the warn colour.
 */
private fun statusColor(s: String) = when (s) {
    "up" -> ok
    "down" -> danger
    "paused" -> dim
    else -> warn
}

@Composable
private fun MonitorRow(m: MonitorDto, act: (suspend () -> String?) -> Unit) = Block {
    val env = LocalEnv.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(m.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A linked server name is shown when present; otherwise the raw target is shown.
            Text(m.server ?: m.target, color = dim, fontSize = 12.sp, fontFamily = FontFamily.Monospace,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A disabled monitor shows "paused" whatever status the server last reported.
        Pill(if (m.enabled) m.status else "paused", statusColor(if (m.enabled) m.status else "paused"))
    }
    // Null parts are dropped before joining. With kind "http", lastMs 120 and no uptimes, the line
    // reads "http · 120 ms".
    Text(listOfNotNull(m.kind, m.lastMs?.let { "$it ms" }, m.uptime24h?.let { "${trim(it)}% 24 h" },
        m.uptime7d?.let { "${trim(it)}% 7 d" }).joinToString(" · "),
        color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
    m.lastError?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
    // The recent hours, oldest first; an hour with no check is left blank.
    if (m.hours.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(3.dp), modifier = Modifier.padding(top = 6.dp)) {
        // Each hour is a 10 dp rounded square. A null hour takes panel2 instead of a status
        // colour.
        for (h in m.hours) Box(Modifier.size(10.dp).clip(RoundedCornerShape(3.dp))
            .background(h?.let { statusColor(it) } ?: panel2))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
        // Check now is only enabled while the monitor is enabled. Pause/Resume and Delete are
        // always enabled, and delete has no confirmation step.
        OutlinedButton({ act { env.api.checkMonitor(m.id) } }, enabled = m.enabled) { Text("Check now") }
        OutlinedButton({ act { env.api.toggleMonitor(m.id) } }) { Text(if (m.enabled) "Pause" else "Resume") }
        TextButton({ act { env.api.deleteMonitor(m.id) } }) { Text("Delete", color = danger) }
    }
}
