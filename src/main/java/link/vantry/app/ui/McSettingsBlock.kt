/*
 * Shows the editable Minecraft settings only once setup is reported complete, and otherwise a
 * notice with no save button. The NewSeed checkbox writes newWorld, and HostSettingsContent edits
 * the shared mcSettings state. Save then sends the edited settings and the checkbox value to
 * saveMinecraft through act.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import link.vantry.app.McInfo
import link.vantry.app.McSettings

// Server settings edited with HostSettingsContent.
@Composable
internal fun LazyItemScope.McSettingsBlock(
    info: McInfo,
    settings: McSettings,
    act: (suspend () -> String?) -> Unit,
    env: Env, uuid: String,
    mcSettings: MutableState<McSettings?>, newWorld: MutableState<Boolean>
) = Block {
    // Any value other than true shows the notice instead of the form.
    if (info.setupComplete != true)
        Text(
            "Server not yet properly set up — no save.",
            color = muted,
            style = MaterialTheme.typography.bodySmall
        )
    else {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            Checkbox(
                checked = newWorld.value,
                onCheckedChange = { newWorld.value = it })
            Text("NewSeed", modifier = Modifier.weight(1f))
        }
        HostSettingsContent(info, settings, act, env, uuid, mcSettings, newWorld)
        Spacer(Modifier.height(cardInnerGap))
        Button(
            onClick = {
                act {
                    // While mcSettings is still null because nothing was edited, the loaded
                    // settings are sent unchanged, so Save works without edits.
                    env.api.saveMinecraft(
                        uuid,
                        mcSettings.value ?: settings,
                        newWorld.value
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Save") }
    }
}
