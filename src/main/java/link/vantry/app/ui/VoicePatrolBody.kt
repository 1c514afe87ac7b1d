/*
 * Renders the VoicePatrol status card for one server from a VoicePatrolResp snapshot: a title with
 * an On/Off pill, where the patrol is listening, a bot and speech health line, and channel
 * controls. It holds no state of its own. The channel button only sets the shared picking flag, so
 * whoever watches that flag must open the picker. Stop passes a suspend call to act. Settings goes
 * straight to onSettings.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.VoicePatrolResp

internal class VoicePatrolBody(
    private val d: VoicePatrolResp,
    private val onSettings: () -> Unit,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val serverId: String,
    private val picking: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("VoicePatrol here", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Pill(if (d.enabled) "On" else "Off", if (d.enabled) ok else dim)
        }
        Spacer(Modifier.height(6.dp))
        d.listening.let { listening ->
            Text(
                listening?.let { l -> "Listening in ${l.channel} since ${ago(l.since)}${if (l.auto) " (joined by itself)" else ""}." }
                    ?: "Not listening anywhere right now.",
                color = muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Offline takes priority: speech status is shown only while the bot is online, and the ok
        // colour needs both flags true, so every other case is warn.
        Text(
            if (!d.botOnline) "Vantry is restarting or offline. VoicePatrol resumes by itself."
            else if (d.speechWorking) "Speech recognition: working" else "Speech recognition is temporarily unavailable.",
            color = if (d.botOnline && d.speechWorking) ok else warn,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(10.dp))

        // When disabled, the channel buttons are hidden, but the settings button below still
        // shows.
        if (d.enabled) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Disabled when there are no voice channels, so picking can't be set to true with
                // nothing to choose.
                Button({ picking.value = true }, enabled = d.voiceChannels.isNotEmpty()) {
                    Text(
                        if (d.listening != null) "Change listening channel"
                        else "Choose what to listen to",
                    )
                }
                // Stop appears only while listening is non-null, which is the same test that
                // switches the label above to "Change listening channel".
                d.listening?.let {
                    // Stop leaves the channel the patrol is listening in.
                    OutlinedButton({ act { env.api.vpLeave(serverId) } }) {
                        Text("Stop")
                    }
                }
            }
        }
        TextButton(onSettings) { Text("VoicePatrol settings") }
    }
}
