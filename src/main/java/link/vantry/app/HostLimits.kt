package link.vantry.app

import kotlinx.serialization.Serializable

/** Resource limits. Every field defaults to 0. */
@Serializable
data class HostLimits(
    val memoryMb: Int = 0,
    val cpuPct: Int = 0,
    val diskMb: Int = 0,
)
