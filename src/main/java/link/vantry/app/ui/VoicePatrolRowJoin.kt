/*
 * Row click handler that hides the channel picker and sends a join request for this channel
 * through act.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.Channel

internal class VoicePatrolRowJoin(private val act: (suspend () -> String) -> Unit, private val picking: MutableState<Boolean>, private val env: Env, private val serverId: String, private val channel: Channel) : () -> Unit {
    /**
     * act receives the suspend call without running it here.
     */
    override fun invoke() { picking.value = false; act { env.api.vpJoin(serverId, channel.id) } }
}
