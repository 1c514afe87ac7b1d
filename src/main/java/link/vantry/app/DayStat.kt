/*
 * Serializable per-day counters, where every count defaults to zero when it is absent from decoded
 * input.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class DayStat(val day: String, val messages: Int = 0, val joins: Int = 0, val leaves: Int = 0, val commands: Int = 0, val automod: Int = 0)
