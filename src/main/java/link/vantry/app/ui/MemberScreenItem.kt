/*
 * Renders a member's staff-notes card inside a lazy list item: each note in the response is shown
 * with its author and relative time, followed by a draft field and an add button. Both pieces of
 * state are hoisted MutableState owned by the caller: removingId receives the id of the note
 * picked for removal, and noteText holds the draft. Adding hands an AddMemberNoteAction to act,
 * which runs the suspend work.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.MemberResp

@Composable
internal fun LazyItemScope.MemberScreenItem(
    resp: MemberResp,
    act: (suspend () -> String?) -> Unit,
    env: Env,
    serverId: String,
    userId: String,
    removingId: MutableState<Int?>,
    noteText: MutableState<String>,
) {
    Block {
        Text(
            "Staff notes",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "Only staff of this server see these.",
            color = dim,
            style = MaterialTheme.typography.labelSmall,
        )
        // With an empty notes list only the two headings, the field and the button appear.
        for (note in resp.notes) {
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(note.text)
                    Text(
                        "${note.author} · ${ago(note.at)}",
                        color = dim,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Only records the note id; nothing is sent here, so the caller must watch
                // removingId to confirm or perform the removal.
                TextButton(onClick = { removingId.value = note.id }) { Text("✕") }
            }
        }
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = noteText.value,
            // Notes are capped at 1000 characters
            onValueChange = { noteText.value = it.take(1000) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Add a staff note…") },
            minLines = 2,
            shape = RoundedCornerShape(16.dp),
        )
        Spacer(Modifier.height(8.dp))
        GradientButton(
            "Add note",
            {
                // The trimmed text is what gets sent, so "  hi  " becomes "hi".
                val text = noteText.value.trim()
                if (text.isNotEmpty()) {
                    // Clearing the draft before act runs blanks the field, which disables the
                    // button, so a second tap cannot resend the same note.
                    noteText.value = ""
                    act(AddMemberNoteAction(env, serverId, userId, text))
                }
            },
            enabled = noteText.value.isNotBlank(),
        )
    }
}
