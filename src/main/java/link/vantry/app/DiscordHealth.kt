/*
 * Serializable status snapshot whose fields default to false or zero when missing from decoded
 * input, with members held as a Long.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class DiscordHealth(val ready: Boolean = false, val ping: Int = 0, val guilds: Int = 0,
                         val members: Long = 0, val commands: Int = 0, val shards: Int = 0)
