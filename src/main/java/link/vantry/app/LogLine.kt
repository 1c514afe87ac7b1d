/*
 * Serializable log entry; only seq is required when decoding, while at and text default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LogLine(val seq: Long, val at: Long = 0, val text: String = "")
