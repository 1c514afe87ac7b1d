/*
 * Carries a host's resource figures and descriptive fields as a serializable record, where absent
 * fields decode to their defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostDetails(
    val memoryMb: Int = 0,
    val cpuPct: Int = 0,
    val diskMb: Int = 0,
    val type: String = "",
    val image: String? = null,
    val createdAt: String? = null,
    val cost: String = "",
)
