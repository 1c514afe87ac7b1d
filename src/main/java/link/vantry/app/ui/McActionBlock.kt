/*
 * Renders a host's power and maintenance controls from its reported state string, inside a Block
 * in a lazy list. Start, Stop and Restart hand a suspend call to hostPower to the caller's act
 * runner. The lower row only writes an McAction into mcAct, and whoever holds that state carries
 * the action out. The extensions at the end map state and canEdit to the names these blocks read,
 * and set the shared spacing.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.HostSettingsResp
import link.vantry.app.McAction
import link.vantry.app.McInfo

// Game (Minecraft) server action bar.
@Composable
internal fun LazyItemScope.McActionBlock(
    resp: HostSettingsResp,
    info: McInfo,
    act: (suspend () -> String) -> Unit,
    env: Env, uuid: String, mcAct: MutableState<McAction?>
) = Block {
    // Both transitional states count as running, and any other string, including an unknown one,
    // is treated as stopped.
    val running = resp.status == "up" || resp.status == "starting" || resp.status == "stopping"
    // Pending is the mid-transition subset: "stopping" gives running true and pending true, so
    // Command is disabled but Stop stays available.
    val pending = resp.status == "starting" || resp.status == "stopping"
    Text(
        when (resp.status) {
            "up" -> "Online"
            "starting" -> "Starting…"
            "stopping" -> "Stopping…"
            else -> "Stopped"
        },
        color = muted,
        style = MaterialTheme.typography.labelLarge
    )
    Spacer(Modifier.height(statusGap))
    // The hint appears only while setup is reported as incomplete.
    if (info.setupComplete == false)
        Text(
            "First start may take a while — it downloads Minecraft / modpack files before the server goes online.",
            color = muted,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.fillMaxWidth()
        )
    Spacer(Modifier.height(cardInnerGap))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(cardInnerGap)
    ) {
        // Start is offered only when stopped, so no start can be sent during "starting". Any live
        // state shows Stop and Restart instead.
        if (!running) {
            Button(
                onClick = { act { env.api.hostPower(uuid, "start") } },
                modifier = Modifier.weight(1f)
            ) { Text("Start") }
        } else {
            OutlinedButton(
                { act { env.api.hostPower(uuid, "stop") } },
                Modifier.weight(1f)
            ) { Text("Stop") }
            OutlinedButton(
                { act { env.api.hostPower(uuid, "restart") } },
                Modifier.weight(1f)
            ) { Text("Restart") }
        }
    }
    Spacer(Modifier.height(cardInnerGap))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(cardInnerGap)
    ) {
        // These buttons only record the chosen McAction and call no API themselves. Command also
        // needs the server fully up.
        OutlinedButton(
            onClick = { mcAct.value = McAction("command") },
            modifier = Modifier.weight(1f),
            enabled = running && !pending
        ) { Text("Command") }
        OutlinedButton(
            onClick = { mcAct.value = McAction("restore") },
            modifier = Modifier.weight(1f),
            enabled = !pending
        ) { Text("Restore") }
        OutlinedButton(
            onClick = { mcAct.value = McAction("backup") },
            modifier = Modifier.weight(1f),
            enabled = !pending
        ) { Text("Backup") }
        // Delete needs the status to be outside all three live values, so it is enabled only when
        // fully stopped.
        OutlinedButton(
            onClick = { mcAct.value = McAction("delete") },
            modifier = Modifier.weight(1f),
            enabled = !pending && !running,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = danger)
        ) { Text("Delete") }
    }
}

// The names these blocks read, as the build has them: the server's state, whether its settings can
// be edited yet, and the spacing the settings form uses.
private val HostSettingsResp.status get() = state
/**
 * McSettingsBlock also reads this, which is why it is internal while status stays private.
 */
internal val McInfo.setupComplete get() = canEdit
internal val cardInnerGap = 10.dp
private val statusGap = 6.dp
