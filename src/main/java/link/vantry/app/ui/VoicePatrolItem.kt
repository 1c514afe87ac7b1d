package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.Channel
import link.vantry.app.VoicePatrolResp

internal class VoicePatrolHeader(
    private val d: VoicePatrolResp,
    private val onSettings: () -> Unit,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val serverId: String,
    private val picking: MutableState<Boolean>,
) {
    /**
     * This is an extension on LazyItemScope, so it is only callable inside a lazy list item. It
     * wraps the body in Block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Block {
            VoicePatrolBody(d, onSettings, act, env, serverId, picking).Content()
        }
    }
}

// Row for one voice channel in the patrol list; picking the row or its radio button selects the channel.
class VoicePatrolItem(
    private val items: List<Channel>,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val serverId: String,
    private val picking: MutableState<Boolean>,
    private val d: VoicePatrolResp,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items.
        val c = items[index]
        // The action is rebuilt only when act, env, serverId or the channel changes;
        // picking is not a key.
        val onPick = remember(act, env, serverId, c) {
            VoicePatrolRowJoin(act, picking, env, serverId, c)
        }
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onPick).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val listening = d.listening
            // The row shows as selected only when the listening channel's id equals this channel's
            // id.
            val selected = listening?.channelId == c.id
            val onRadio = remember(act, env, serverId, c) {
                VoicePatrolRadioJoin(act, picking, env, serverId, c)
            }
            // The radio button and the row both join the channel.
            RadioButton(selected = selected, onClick = onRadio)
            Text("🔊 ${c.name}")
        }
    }
}
