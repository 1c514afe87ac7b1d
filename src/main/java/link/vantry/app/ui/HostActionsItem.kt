/*
 * Draws the host detail screen's power-control row: START, RESTART, STOP and KILL buttons that
 * scroll sideways if they do not fit. START, RESTART and STOP each pass a suspend call to the host
 * power API for this uuid through the supplied act callback. KILL only sets the shared confirmKill
 * flag, which some other part of the screen observes.
 */
package link.vantry.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/* ───────────────────────── detail screen ────────────────────── */

internal class HostActionsItem(
    private val act: (suspend () -> String?) -> Unit,
    private val env: Env,
    private val uuid: String,
    private val status: String,
    private val confirmKill: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // START is enabled for any status other than exactly "running", so "stopped", an
            // unknown value or an empty string all allow it.
            Button(
                onClick = { act { env.api.hostPower(uuid, "start") } },
                enabled = status != "running",
                colors = ButtonDefaults.buttonColors(containerColor = ok, contentColor = bg),
            ) { Text("START") }
            // RESTART, STOP and KILL need the exact string "running" and are disabled otherwise,
            // so they are never enabled together with START.
            OutlinedButton(
                onClick = { act { env.api.hostPower(uuid, "restart") } },
                enabled = status == "running",
            ) { Text("RESTART") }
            OutlinedButton(
                onClick = { act { env.api.hostPower(uuid, "stop") } },
                enabled = status == "running",
            ) { Text("STOP") }
            // Killing only asks for confirmation here; the dialog does the call.
            TextButton(
                onClick = { confirmKill.value = true },
                enabled = status == "running",
            ) { Text("KILL", color = danger) }
        }
    }
}
