/*
 * Renders a lazy-list card that lets the user duplicate a server under a new name. The name field
 * reads and writes the caller-owned copyName state, where null means the field was never edited,
 * so a suggestion built from resp.name is shown instead. The button builds a CloneServerAction
 * from env, uuid, resp, onOpen and that same state, and hands it to act, which runs the suspend
 * work and takes its String result.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.HostMoreResp

@Composable
fun LazyItemScope.HostMoreCopyItem(
    resp: HostMoreResp,
    act: (suspend () -> String) -> Unit,
    env: Env,
    uuid: String,
    onOpen: (String) -> Unit,
    copyName: MutableState<String?>,
) {
    Block {
        Text("Make a copy", style = MaterialTheme.typography.titleMedium)
        Text(
            "A second server with the same type, plan, settings and files. It’s billed like any other server.",
            style = MaterialTheme.typography.bodySmall,
            color = muted,
        )
        Spacer(Modifier.height(8.dp))
        // Until edited, the name suggests "<name> copy"; names are capped at 40 characters.
        OutlinedTextField(
            value = copyName.value ?: (resp.name + " copy").take(40),
            onValueChange = { copyName.value = it.take(40) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        // The state object itself is passed, not the visible text, so when the field was never
        // edited it still holds null even though a suggestion is on screen.
        OutlinedButton(
            onClick = { act(CloneServerAction(env, uuid, resp, onOpen, copyName)) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Copy this server") }
    }
}
