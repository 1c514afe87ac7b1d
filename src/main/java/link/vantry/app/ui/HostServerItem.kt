/*
 * Renders the console block of a hosted-server item: a fixed-height scrolling log pane, a command
 * field with a Send button, and optional quick-command chips. Every send goes through the caller's
 * act runner as a suspend lambda that calls env.api.hostCommand with uuid. The field, button and
 * chips are enabled only while state equals "running". cmd holds the draft command across
 * recompositions and is cleared on each field send.
 */
package link.vantry.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import link.vantry.app.HostServerResp
import link.vantry.app.LogLine

@Composable
internal fun LazyItemScope.HostServerItem(logScroll: ScrollState, act: (suspend () -> String?) -> Unit, env: Env,
    uuid: String, d: HostServerResp, lines: SnapshotStateList<LogLine>, state: String, cmd: MutableState<String>) {
        Block {
            Text("Console", fontWeight = FontWeight.SemiBold); Spacer(Modifier.height(8.dp))
            // Scroll position lives in the caller-owned logScroll, so it survives recomposition
            // and can be driven from outside; the fixed 300.dp height gives verticalScroll a
            // bounded viewport.
            Column(Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF05060A))
                .verticalScroll(logScroll).padding(10.dp)) {
                // With no lines, "running" means output is still pending; any other state value
                // reports the server as not running.
                if (lines.isEmpty()) Text(
                    if (state == "running") "Waiting for output…" else "The server isn’t running.",
                    color = dim, fontSize = 12.sp, fontFamily = FontFamily.Monospace
                )
                // Each LogLine becomes its own Text in a plain Column, so every line is composed
                // at once rather than lazily.
                for (ln in lines) Text(
                    ln.text, color = Color(0xFFD7DBEA), fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                    lineHeight = 15.sp
                )
            }; Spacer(Modifier.height(8.dp))
            // Sends the trimmed command and clears the field; blank input is ignored
            val send = {
                val t = cmd.value.trim(); if (t.isNotEmpty()) {
                    // The field is cleared before the request launches, but t was captured first,
                    // so the trimmed text is still what gets sent.
                    cmd.value = ""; act {
                        env.api.hostCommand(
                            uuid,
                            t
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    cmd.value,
                    { cmd.value = it.take(400) },
                    Modifier.weight(1f),
                    singleLine = true,
                    enabled = state == "running",
                    textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                    placeholder = { Text("Command") },
                    keyboardActions = KeyboardActions(onSend = { send() }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send)
                )
                // The button and the keyboard Send action share one lambda, so both trim and skip
                // blank input the same way.
                Spacer(Modifier.width(8.dp)); Button(send, enabled = state == "running") { Text("Send") }
            }
            // The chip row is omitted entirely when there are no chips.
            if (d.chips.isNotEmpty()) FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(top = 6.dp)
            ) { HostServerChips(d, act, state, uuid, this, env) }
        }
}

/** Quick-command chips: each sends its command to the console. */
@Composable
private fun HostServerChips(d: HostServerResp, act: (suspend () -> String?) -> Unit, state: String, uuid: String,
    rowScope: FlowRowScope, env: Env) {
    // Chips send c.command unchanged, without the field's trim or blank check, and leave cmd
    // untouched.
    for (c in d.chips) OutlinedButton({ act { env.api.hostCommand(uuid, c.command) } }, enabled = state == "running") {
        Text(c.label)
    }
}
