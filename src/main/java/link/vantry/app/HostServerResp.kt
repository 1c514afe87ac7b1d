/*
 * Holds one serializable server response: a required host card plus access, stats, limits, player
 * names, quick commands and history samples.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every field except server has a default, so input missing those keys still decodes, falling back
 * to zero, false, null or empty values.
 */
@Serializable
data class HostServerResp(
    val server: HostCard,
    val access: HostAccess = HostAccess(),
    val stats: HostStats = HostStats(),
    val limits: HostLimits = HostLimits(),
    val monthly: Int = 0,
    val suspendedReason: String? = null,
    val free: FreeInfo? = null,
    val minecraft: Boolean = false,
    val players: List<String> = emptyList(),
    val chips: List<QuickCommand> = emptyList(),
    val history: List<Sample> = emptyList(),
    val web: String = ""
)
