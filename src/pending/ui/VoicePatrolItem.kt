package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import link.vantry.app.VoicePatrolResp

private class VoicePatrolItem(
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
