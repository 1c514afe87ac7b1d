/*
 * Serializable set of Int and Long counters; each defaults to zero, so fields missing when
 * decoding read as zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Totals(
    val messages: Int = 0,
    val joins: Int = 0,
    val leaves: Int = 0,
    val commands: Int = 0,
    val automod: Int = 0,
    val voiceMinutesAllTime: Long = 0,
    val songsAllTime: Long = 0,
)
