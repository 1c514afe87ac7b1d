/*
 * Draws the Discord webhook section for one server: a URL field, one checkbox row per entry of
 * w.all, and Save, Remove and test actions. The typed URL and the edited event set live in the two
 * MutableState objects passed in, so they survive recomposition and belong to the caller. Each
 * action is handed to act as a suspend lambda that returns String?. This class never runs those
 * lambdas itself.
 */
package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import link.vantry.app.KeyLabel
import link.vantry.app.WebhookDto

/**
 * eventsState stays null until the user first toggles an event, and null means the saved events
 * from w.events are shown instead.
 */
class HostWebhookContent(
    private val w: WebhookDto,
    private val act: (suspend () -> String?) -> Unit,
    private val env: Env,
    private val uuid: String,
    private val hookState: MutableState<String>,
    private val eventsState: MutableState<Set<String>?>,
) {
    @Composable
    operator fun invoke() {
        var hookUrl by hookState
        var events by eventsState
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Alerts in Discord", Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium)
            if (w.set) Pill("On", ok)
        }
        Text("Post this server’s alerts into a channel on your Discord server through a " +
            "webhook (channel settings → Integrations → Webhooks → Copy URL).",
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        // Each keystroke trims the input and cuts it to 300 characters, so surrounding spaces are
        // dropped from a pasted URL and longer text is truncated.
        OutlinedTextField(hookUrl, { hookUrl = it.trim().take(300) },
            Modifier.fillMaxWidth(), singleLine = true,
            placeholder = { Text(if (w.set) w.masked.orEmpty() else "https://discord.com/api/webhooks/…",
                color = dim, fontSize = 14.sp) })
        // Until the user edits the selection, the server's saved events are shown.
        val sel = events ?: w.events.toSet()
        // Both the row click and the checkbox write a new set built from sel, so the first toggle
        // copies the saved events into eventsState. For example, with saved {a, b}, tapping b
        // stores {a}.
        w.all.forEach { e: KeyLabel ->
            Row(Modifier.fillMaxWidth().clickable { events = if (e.key in sel) sel - e.key else sel + e.key },
                verticalAlignment = Alignment.CenterVertically) {
                Checkbox(e.key in sel, { events = if (it) sel + e.key else sel - e.key },
                    colors = CheckboxDefaults.colors(checkedColor = accent))
                Text(e.label)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Save always sends the current sel, even when it was never edited. If w.set is true
            // and the field is blank, Save stays enabled and passes an empty URL.
            GradientButton("Save", { act { SaveWebhook(env, uuid, sel, hookUrl) } },
                Modifier.weight(1f),
                enabled = hookUrl.isNotBlank() || w.set)
            // Remove and the test button only appear when w.set is true.
            if (w.set)
                OutlinedButton({ act { ClearWebhook(env, uuid) } },
                    Modifier.weight(1f).height(50.dp),
                ) { Text("Remove", color = muted) }
        }
        if (w.set)
            TextButton({ act { TestWebhook(env, uuid) } }) {
                Text("Send a test message", color = accent, fontSize = 14.sp)
            }
    }
}

/**
 * The list passed to the API follows the set's iteration order.
 */
private suspend fun SaveWebhook(env: Env, uuid: String, events: Set<String>, url: String): String =
    env.api.saveWebhook(uuid, url, events.toList())

private suspend fun ClearWebhook(env: Env, uuid: String): String = env.api.clearWebhook(uuid)

private suspend fun TestWebhook(env: Env, uuid: String): String = env.api.testWebhook(uuid)
