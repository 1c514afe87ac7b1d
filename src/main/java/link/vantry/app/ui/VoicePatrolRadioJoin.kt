/*
 * Click handler that closes the channel picker, then asks the server to join the given channel
 * through act.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.Channel

internal class VoicePatrolRadioJoin(private val act: (suspend () -> String) -> Unit, private val picking: MutableState<Boolean>, private val env: Env, private val serverId: String, private val channel: Channel) : () -> Unit {
    /**
     * The picker closes at once, before the join's outcome is known.
     */
    override fun invoke() { picking.value = false; act { env.api.vpJoin(serverId, channel.id) } }
}
