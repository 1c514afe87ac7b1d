/*
 * Serializable message paired with a Long, with missing keys decoding to empty or zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StatusNotice(
    val message: String = "",
    val at: Long = 0,
)
