/*
 * Renders the compose bar under a ticket: chips choose between a direct reply and an internal
 * note, and a text field and send button submit the draft. The caller owns the two MutableState
 * objects, which hold the channel choice and the draft text. It also supplies act, which runs the
 * suspend send. On send, the same open-or-note check that sets the placeholder picks the note or
 * reply API call, and the draft is then cleared.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.TicketResp

/** Bottom bar: channel toggle chips + note input + send. */
internal class TicketScreenColumnContent(
    private val ticketResp: TicketResp,
    private val asNoteState: MutableState<Boolean>,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val serverId: String,
    private val ticketId: Int,
    private val textState: MutableState<String>,
) {
    /**
     * Calling the instance like a function emits the bar; reads of asNoteState and textState
     * inside it make it recompose when they change.
     */
    @Composable
    operator fun invoke() {
        // The navigation-bar and IME paddings keep the bar above the system navigation bar and the
        // on-screen keyboard.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The DM chip appears only for open tickets; for a closed one the Note chip shows
                // selected through the !open term even while asNoteState is false.
                if (ticketResp.ticket.open) {
                    FilterChip(
                        selected = !asNoteState.value,
                        onClick = { asNoteState.value = false },
                        label = { Text("DM") },
                    )
                }
                FilterChip(
                    selected = asNoteState.value || !ticketResp.ticket.open,
                    onClick = { asNoteState.value = true },
                    label = { Text("Note") },
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A closed ticket only accepts notes
                val useNoteChannel = !(!asNoteState.value && ticketResp.ticket.open)
                // Input is capped at 4000 characters, so pasting 5000 characters keeps only the
                // first 4000.
                OutlinedTextField(
                    value = textState.value,
                    onValueChange = {
                        textState.value = it.take(4000)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(max = 160.dp),
                    placeholder = {
                        Text(if (useNoteChannel) "Internal note" else "Reply")
                    },
                )
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = {
                        val note = textState.value.trim()
                        if (note.isEmpty()) return@Button
                        act {
                            // useNoteChannel is read from the current composition, so an open
                            // ticket with asNoteState false sends through ticketReply. The draft
                            // is cleared only after the API call returns, so if the call throws,
                            // the text stays in the field.
                            sendNoteRequest(
                                env = env,
                                serverId = serverId,
                                ticketId = ticketId,
                                locked = useNoteChannel,
                                note = note,
                                textState = textState,
                            )
                        }
                    },
                ) {
                    Text("Send")
                }
            }
        }
    }
}

/** Sends [note] as an internal note when [locked], else as a reply, and clears the input once sent. */
private suspend fun sendNoteRequest(env: Env, serverId: String, ticketId: Int, locked: Boolean, note: String, textState: MutableState<String>) =
    (if (locked) env.api.ticketNote(serverId, ticketId, note) else env.api.ticketReply(serverId, ticketId, note)).also { textState.value = "" }
