/*
 * Builds the host's "More settings" screen in Compose for one host uuid. rememberLoad supplies a
 * HostMoreResp, and the LazyColumn turns it into a usage summary, optional setting blocks, a plan
 * list and the copy and give-away items. Every server call runs through the act callback from
 * rememberAct, which is given the snackbar and the reload function. Both dialogs sit outside the
 * list and are driven by state held in HostMoreScreen. The give-away state is passed down as
 * MutableState objects, so HostMoreGiveItem reads and writes the same values that the dialog here
 * uses.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import link.vantry.app.StartupDto
import link.vantry.app.TransferDto

/**
 * The host's "More settings" screen, with a confirmation dialog for
 * switching plans and one for giving the host away.
 */
@Composable
fun HostMoreScreen(uuid: String, onBack: () -> Unit, onOpen: (String) -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The load key includes the uuid, and reload is handed to rememberAct instead of being used
    // directly here.
    val (load, reload) = rememberLoad<HostMoreResp>("hostmore/$uuid") { env.api.hostMore(uuid) }
    val act = rememberAct(snack, reload)
    // When this is non-null, the switch-plan dialog shows. It is set only by tapping a plan row
    // that is not current, and it is cleared by confirm, cancel or dismiss.
    var plan by remember { mutableStateOf<HostPlanDto?>(null) }
    // These are kept as State objects rather than only as delegates, because the objects
    // themselves are passed to HostMoreGiveItem while the dialog below reads them through the
    // delegates.
    val givingState = remember { mutableStateOf(false) }
    val whoState = remember { mutableStateOf("") }
    val confirmNameState = remember { mutableStateOf("") }
    var giving by givingState
    var who by whoState
    var confirmName by confirmNameState
    // These are held at screen level rather than inside the lazy items, so their values outlive an
    // item leaving composition when it scrolls away.
    val copyName = remember { mutableStateOf<String?>(null) }
    val hook = remember { mutableStateOf("") }
    val events = remember { mutableStateOf<Set<String>?>(null) }

    Screen("More settings", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        val data = load.data ?: return@Screen
        val res  = data.details

      LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
       item { Column {
        Text(data.name, style = MaterialTheme.typography.headlineSmall)
        Text("Your current usage and limits.", modifier = Modifier.padding(top = 2.dp, bottom = 8.dp),
            style = MaterialTheme.typography.labelMedium, color = muted)

        // the plan's limits
        Text("Memory: ${mb(res.memoryMb)}", style = MaterialTheme.typography.bodyMedium)
        Text("Disk: ${mb(res.diskMb)}", style = MaterialTheme.typography.bodyMedium)
        Text("CPU: ${res.cpuPct}% max", style = MaterialTheme.typography.bodyMedium)
        Text("Cost: ${res.cost}", style = MaterialTheme.typography.bodyMedium)
       } }

        // The Resume block appears only while the server is suspended.
        if (data.suspended) item { ResumeItem(data, act, env, uuid) }
        item { PinItem(data, act, env, uuid) }
        data.startup?.let { st -> item { StartupItem(st, act, env, uuid) } }
        item { NotesItem(data, act, env, uuid) }
        // HostWebhookContent returns a composable lambda, which is invoked immediately inside
        // Block.
        data.webhook?.let { w -> item { Block { HostWebhookContent(w, act, env, uuid, hook, events)() } } }
        data.support?.let { sup -> item { SupportAccessItem(sup, act, env, uuid) } }

       item { Column {
        SectionHead("Swap to another plan")
        Text("Moving between plans restarts your server once (But don't worry files are kept)",
            style = MaterialTheme.typography.labelSmall, color = muted,
            modifier = Modifier.padding(bottom = 6.dp))
        SpecCard {
            data.plans.forEachIndexed { i, p ->
                if (i > 0) Line()
                // current plan reads active (white) over the rest (muted)
                val isCur = p.current
                val nameCol = if (isCur) Color.White else muted
                val specCol = if (isCur) muted else dim
                val creditsCol = if (isCur) Color.White else muted
                // The current plan's row gets no click handler, so only other plans can open the
                // dialog.
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .then(if (isCur) Modifier else Modifier.clickable { plan = p })
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(p.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, color = nameCol)
                        Text("${mb(p.memoryMb)} RAM · ${p.cpuPct}% CPU · ${mb(p.diskMb)} storage",
                            style = MaterialTheme.typography.labelSmall, color = specCol)
                    }
                    // The %,d format groups thousands by the default locale, so a perMonth of
                    // 12500 shows as 12,500 in an English locale.
                    Text(String.format("%,d", p.perMonth), style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium, color = creditsCol)
                }
            }
        }
       } }

        item { HostMoreCopyItem(data, act, env, uuid, onOpen, copyName) }
        // Only the owner sees this item. A missing transfer falls back to a default TransferDto.
        if (data.owner) item { HostMoreGiveItem(data.transfer ?: TransferDto(), act, env, uuid, whoState, confirmNameState, givingState) }
      }
    }
    if (plan != null) {
        // The plan is copied into p so that the confirm handler still has its key after it sets
        // plan to null to close the dialog.
        val p = plan!!
        // The confirm handler closes the dialog first and then sends changePlan with the captured
        // plan key.
        AlertDialog(containerColor = panel,
            onDismissRequest = { plan = null },
            confirmButton = { TextButton(onClick = { plan = null; act { env.api.changePlan(uuid, p.key) } }) { Text("Confirm") } },
            dismissButton = { TextButton(onClick = { plan = null }) { Text("Cancel") } },
            title = { Text("Switch to ${p.name}?") },
            text = { Text("${mb(p.memoryMb)} RAM · ${p.cpuPct}% CPU · ${mb(p.diskMb)} for " +
                String.format("%,d", p.perMonth) + " credits a month. The server restarts once; files are kept.",
                color = muted) }
        )
    }
    if (giving) {
        // Until the host has loaded, real is blank. The Give button turns on only when a username
        // is entered and the typed name, never blank, exactly matches the host name, including case.
        val real = load.data?.name ?: ""
        AlertDialog(
            containerColor = panel, onDismissRequest = { giving = false },
            confirmButton = { TextButton(enabled = who.isNotBlank() && confirmName.isNotBlank() && confirmName == real,
                onClick = { giving = false; act { env.api.offerServer(uuid, who, confirmName) } }) { Text("Give") } },
            dismissButton = { TextButton(onClick = { giving = false }) { Text("Cancel") } },
            title = { Text("Give $real away?") },
            text = {
                Column {
                    OutlinedTextField(who, { who = it.take(40) }, singleLine = true,
                        label = { Text("Username") }, modifier = Modifier.fillMaxWidth())
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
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

/**
 * This heading style separates the sections inside the list.
 */
@Composable
private fun SectionHead(text: String) = Text(text, style = MaterialTheme.typography.titleMedium,
    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))

/** A bordered card of rows. */
@Composable
private fun SpecCard(content: @Composable () -> Unit) {
    // The clip comes before the background, so the panel colour fills only the rounded shape. The
    // border uses the same 14dp shape, so it follows the clipped corners.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
        .background(panel).border(1.dp, line, RoundedCornerShape(14.dp))) { content() }
}

/** A hairline between rows. */
@Composable
private fun Line() = Box(Modifier.fillMaxWidth().height(1.dp).background(line))

/** A suspended server: why, and resume it. */
@Composable
private fun ResumeItem(data: HostMoreResp, act: (suspend () -> String?) -> Unit, env: Env, uuid: String) = Block {
    Text("Stopped", style = MaterialTheme.typography.titleMedium, color = warn)
    // When the server gives no reason, a generic line is shown instead.
    Text(data.suspendedReason ?: "This server is stopped.", style = MaterialTheme.typography.bodySmall, color = muted)
    TextButton(onClick = { act { env.api.resumeServer(uuid) } }) { Text("Resume") }
}

/** Pinned servers come first in the lists. */
@Composable
private fun PinItem(data: HostMoreResp, act: (suspend () -> String?) -> Unit, env: Env, uuid: String) = Block {
    // The switch shows data.pinned rather than any local state. The new value passed by Toggle is
    // ignored, and togglePin is sent with only the uuid.
    Toggle("Pinned", data.pinned, "Shown first in your lists") { act { env.api.togglePin(uuid) } }
}

/** The startup command and the restart-on-crash switch, saved together. */
@Composable
private fun StartupItem(st: StartupDto, act: (suspend () -> String?) -> Unit, env: Env, uuid: String) = Block {
    // Keying remember on st discards local edits whenever a different StartupDto arrives, so the
    // fields reset to the server's values.
    var command by remember(st) { mutableStateOf(st.command) }
    var autoRestart by remember(st) { mutableStateOf(st.autoRestart) }
    Text("Startup", style = MaterialTheme.typography.titleMedium)
    // Input is cut to 500 characters. The placeholder comes from the server's StartupDto.
    OutlinedTextField(command, { command = it.take(500) }, Modifier.fillMaxWidth(),
        placeholder = { Text(st.placeholder) })
    // The crash switch changes only local state. Nothing is sent until Save is pressed.
    Toggle("Restart after a crash", autoRestart) { autoRestart = it }
    // Save enables when the command is non-blank and either field differs from the saved values.
    // The comparison uses the untrimmed text, so with a saved "java -jar a.jar", typing "java -jar
    // a.jar " enables Save, yet the trimmed value sent equals the saved one.
    TextButton(onClick = { act { env.api.saveStartup(uuid, command.trim(), autoRestart) } },
        enabled = command.isNotBlank() && (command != st.command || autoRestart != st.autoRestart)) { Text("Save startup") }
}

/** Notes kept with the server; only its owner edits them. */
@Composable
private fun NotesItem(data: HostMoreResp, act: (suspend () -> String?) -> Unit, env: Env, uuid: String) = Block {
    val n = data.notes
    // The draft text resets whenever a different notes object arrives.
    var text by remember(n) { mutableStateOf(n.text) }
    Text("Notes", style = MaterialTheme.typography.titleMedium)
    // The server's max caps the length. When canEdit is false, the field is shown disabled and
    // read-only.
    OutlinedTextField(text, { text = it.take(n.max) }, Modifier.fillMaxWidth(), enabled = n.canEdit, minLines = 3,
        placeholder = { Text("Anything to remember about this server") })
    // The Save button exists only for editors and enables only once the draft differs from the
    // saved text.
    if (n.canEdit) TextButton(onClick = { act { env.api.saveNotes(uuid, text) } }, enabled = text != n.text) { Text("Save notes") }
}
