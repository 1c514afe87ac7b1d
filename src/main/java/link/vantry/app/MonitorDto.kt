/*
 * Describes one monitor and its latest check results as a kotlinx-serializable record.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Missing keys take the defaults, so a payload with only id decodes to an enabled http monitor
 * with unknown status.
 */
@Serializable
data class MonitorDto(
    val id: Int,
    val name: String = "",
    val kind: String = "http",
    val target: String = "",
    val enabled: Boolean = true,
    val status: String = "unknown",
    val lastMs: Int? = null,
    val lastError: String? = null,
    val lastCheckAt: String? = null,
    val changedAt: String? = null,
    val server: String? = null,
    val uptime24h: Double? = null,
    val uptime7d: Double? = null,
    val hours: List<String?> = emptyList(),
)
