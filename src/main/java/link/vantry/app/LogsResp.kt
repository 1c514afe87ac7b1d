/*
 * Serializable batch of log lines with a sequence number; fields missing from the input decode as
 * an empty list and zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LogsResp(val lines: List<LogLine> = emptyList(), val seq: Long = 0)
