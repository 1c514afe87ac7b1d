/*
 * Shows an editable text field of the bot's startup variables with a save button. The caller-held
 * `vars` state keeps the unsaved draft: null means untouched, so the stored value shows. Saving
 * hands a suspend call to `act`.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import link.vantry.app.HostSettingsResp

@Composable
internal fun StartupVariablesContent(
    resp: HostSettingsResp,
    act: (suspend () -> String) -> Unit,
    env: Env,
    uuid: String,
    vars: MutableState<String?>,
) {
    Text("Startup variables", style = MaterialTheme.typography.titleMedium)
    Text("One NAME=value per line. Reinstall to apply.", style = MaterialTheme.typography.labelSmall, color = dim)
    if (resp.tokenSet) Text(
        "\uD83D\uDD11 DISCORD_TOKEN is set and kept hidden.",
        style = MaterialTheme.typography.labelSmall, color = muted,
    )
    Spacer(Modifier.height(8.dp))
    // Until the user types, the field mirrors the stored `resp.env`, falling back to an empty
    // string when that is null.
    val shown = vars.value ?: resp.env.orEmpty()
    // Input past 8000 characters is silently cut off, so a longer paste keeps only its first 8000.
    OutlinedTextField(shown, { s -> vars.value = s.take(8000) },
        modifier = Modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodySmall
            .copy(fontSize = 12.sp, fontFamily = FontFamily.Monospace),
        minLines = 4)
    // Saving is only possible once the edited text differs from the stored value.
    val dirty = vars.value != null && vars.value != resp.env
    // Clearing the draft first makes the field fall back to the stored value at once. The save
    // still sends `shown`, captured before the reset, through `act`.
    TextButton(onClick = { vars.value = null; act { SaveEnvCall(env, uuid, shown)() } },
        enabled = dirty) { Text("Save variables") }
}
