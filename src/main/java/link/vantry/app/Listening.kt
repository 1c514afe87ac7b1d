/*
 * Holds a serializable channel listening record; every field has a default, so absent keys still
 * decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Listening(
    val channel: String = "",
    val channelId: String = "",
    val since: String? = null,
    val auto: Boolean = false,
)
