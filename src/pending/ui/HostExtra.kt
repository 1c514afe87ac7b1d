package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.HostMoreResp
import link.vantry.app.HostPlanDto

/** Formats a size in MB as "N MB", or in GB with one decimal from 1024 MB up. */
private fun mb(n: Int): String =
    if (n >= 1024) String.format("%.1f", n / 1024.0).removeSuffix(".0") + " GB" else "$n MB"

/**
 * The host's "More settings" screen, with a confirmation dialog for
 * switching plans and one for giving the host away.
 */
@Composable
fun HostMoreScreen(uuid: String, onBack: () -> Unit, onOpen: (String) -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad<HostMoreResp>("hostmore/$uuid") { env.api.hostMore(uuid) }
    val act = rememberAct(snack, reload)
    var confirmOp by remember { mutableStateOf<String?>(null) }
    var toggled by remember { mutableStateOf<Boolean?>(null) }
    var pending by remember { mutableStateOf<String?>(null) }
    var input by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf<Set<String>?>(null) }
    var plan by remember { mutableStateOf<HostPlanDto?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    var giving by remember { mutableStateOf(false) }
    var who by remember { mutableStateOf("") }
    var confirmName by remember { mutableStateOf("") }

    Screen("More settings", onBack, snackbar = { SnackbarHost(snack) }) {
        // Nothing is drawn in the body until data arrives. The dialogs sit outside Screen, so they
        // are still checked on every recomposition.
        val data = load.data ?: return@Screen
        val res  = data.resources

        Text(data.name, style = MaterialTheme.typography.headlineSmall)
        Text("Your current usage and limits.", modifier = Modifier.padding(top = 2.dp, bottom = 8.dp),
            style = MaterialTheme.typography.labelMedium, color = muted)

        // usage figures
        Text("Memory: ${res.memoryUsed} / ${res.memoryMax} MB in use", style = MaterialTheme.typography.bodyMedium)
        Text("Disk: ${res.diskUsed} / ${res.diskMax} MB in use", style = MaterialTheme.typography.bodyMedium)
        Text("CPU: ${res.cpu}% of ${res.cpuMax}% max", style = MaterialTheme.typography.bodyMedium)
        Text("Backups: ${res.backupMax}", style = MaterialTheme.typography.bodyMedium)
        // A missing databases count is shown as 0.
        Text("Databases: ${res.databases ?: 0}", style = MaterialTheme.typography.bodyMedium)

        SectionHead("Swap to another plan")
        Text("Moving between plans restarts your server once (But don't worry files are kept)",
            style = MaterialTheme.typography.labelSmall, color = muted,
            modifier = Modifier.padding(bottom = 6.dp))
        SpecCard {
            data.plans.forEachIndexed { i, p ->
                if (i > 0) Line()
                // current plan reads active (white) over the rest (muted)
                val isCur = p.current
                // Name and credits are white only on the current plan. Its spec line is muted,
                // while other plans use the dimmer colour.
                val nameCol = if (isCur) Color.White else muted
                val specCol = if (isCur) muted else dim
                val creditsCol = if (isCur) Color.White else muted
                // The current plan's row gets no click handler, so it can't be picked again.
                // Tapping any other row stores it in plan and opens the confirmation dialog.
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .then(if (isCur) Modifier else Modifier.clickable { plan = p })
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(p.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, color = nameCol)
                        // For example, 512 gives "512 MB", 1536 gives "1.5 GB", and 2048 gives "2
                        // GB" because the trailing ".0" is dropped.
                        Text("${mb(p.memoryMb)} RAM · ${p.cpuPct}% CPU · ${mb(p.diskMb)} storage",
                            style = MaterialTheme.typography.labelSmall, color = specCol)
                    }
                    // The credits use the locale's thousands separator, so 12500 shows as "12,500"
                    // in an English locale.
                    Text(String.format("%,d", p.perMonth), style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium, color = creditsCol)
                }
            }
        }

        SectionHead("More controls")
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(panel).border(1.dp, dim, RoundedCornerShape(14.dp))) {
            data.ops.forEachIndexed { i, r ->
                if (i > 0) Line()
                // Inactive controls are drawn at half opacity with clicks disabled. Active ones
                // either open a page through onOpen with their id or run hostOp through act.
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .alpha(if (r.active) 1f else 0.5f)
                        .clickable(enabled = r.active) { if (r.page) onOpen(r.id) else act { env.api.hostOp(uuid, r.id) } }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(r.label, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                        Text(r.note, style = MaterialTheme.typography.labelSmall, color = muted)
                    }
                    if (!r.active) Tag("Soon", Color(0xFFb45b6b))
                    else Text("›", style = MaterialTheme.typography.bodyLarge, color = muted)
                }
            }
        }

    }
    if (plan != null) {
        // The plan is copied into a local so the Confirm handler can clear plan, which closes the
        // dialog, and still send the chosen id.
        val p = plan!!
        AlertDialog(containerColor = panel,
            onDismissRequest = { plan = null },
            confirmButton = { TextButton(onClick = { plan = null; act { env.api.hostPlan(uuid, p.id) } }) { Text("Confirm") } },
            dismissButton = { TextButton(onClick = { plan = null }) { Text("Cancel") } },
            title = { Text("Switch to ${p.name}?") },
            text = { Text("${mb(p.memoryMb)} RAM · ${p.cpuPct}% CPU · ${mb(p.diskMb)} for " +
                String.format("%,d", p.perMonth) + " credits a month. The server restarts once; files are kept.",
                color = muted) }
        )
    }
    if (giving) {
        // Until the host has loaded, real is blank. The Give button turns on only when a username
        // is entered and the typed name exactly matches the host name, including case.
        val real = load.data?.name ?: ""
        AlertDialog(
            containerColor = panel, onDismissRequest = { giving = false },
            confirmButton = { TextButton(enabled = who.isNotBlank() && confirmName == real,
                onClick = { giving = false; act { env.api.hostGive(uuid, who, confirmName) } }) { Text("Give") } },
            dismissButton = { TextButton(onClick = { giving = false }) { Text("Cancel") } },
            title = { Text("Give $real away?") },
            text = {
                Column {
                    // Input longer than 40 characters is cut off, including pasted text.
                    OutlinedTextField(who, { who = it.take(40) }, singleLine = true,
                        label = { Text("Username") }, modifier = Modifier.fillMaxWidth())
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    // The same 40-character cap applies here, so a host name longer than 40
                    // characters can never match and Give stays disabled.
                    OutlinedTextField(confirmName, { confirmName = it.take(40) }, singleLine = true,
                        label = { Text("Type $real to confirm") }, modifier = Modifier.fillMaxWidth())
                    Text("They have to have signed in to Vantry once.",
                        modifier = Modifier.padding(top = 6.dp), color = dim,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        )
    }
}
