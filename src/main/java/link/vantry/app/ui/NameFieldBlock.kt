/*
 * Edits a host's name and sends the trimmed result to renameServer through act. Name holds the
 * unsaved edit, and null means the field shows resp.name.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.HostSettingsResp

// Host detail — rename.
@Composable
internal fun LazyItemScope.NameFieldBlock(
    resp: HostSettingsResp,
    act: (suspend () -> String) -> Unit,
    env: Env, uuid: String,
    name: MutableState<String?>
) = Block {
    Text("Name", style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(8.dp))
    val shown = name.value ?: resp.name
    OutlinedTextField(
        value = shown,
        onValueChange = { name.value = it.take(40) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    // Renaming is allowed only when the trimmed text differs from the current name and has at
    // least two characters; " a " trims to "a" and stays disabled.
    val canSave = shown.trim() != resp.name && shown.trim().length >= 2
    // Keying on shown rebuilds the lambda so it captures the current text, not the text at first
    // composition.
    val rename = remember(shown, act, env, uuid) {
        {
            val n = shown.trim()
            // Clearing the edit first makes the field fall back to resp.name.
            name.value = null
            act { env.api.renameServer(uuid, n) }
        }
    }
    TextButton(
        onClick = rename,
        enabled = canSave
    ) { Text("Rename") }
}
