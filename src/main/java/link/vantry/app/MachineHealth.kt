/*
 * Serializable snapshot of machine health: memory, optional disk figures, load values, CPU count
 * and uptime.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Absent disk fields decode as null, while absent memory fields decode as zero.
 */
@Serializable
data class MachineHealth(
    val memUsed: Double = 0.0,
    val memTotal: Double = 0.0,
    val diskUsed: Double? = null,
    val diskTotal: Double? = null,
    val load: List<Double> = emptyList(),
    val cpus: Int = 0,
    val uptimeS: Double = 0.0,
)
