/*
 * Serializable status of a Lavalink node; only id is required, and framesDeficit stays null when
 * absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LavalinkNode(
    val id: String,
    val connected: Boolean = false,
    val players: Int = 0,
    val playing: Int = 0,
    val framesDeficit: Int? = null,
)
