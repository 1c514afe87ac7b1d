/*
 * Holds one serializable plan option; only key is required, and every other field has a default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class PlanOpt(
    val key: String, val name: String = "",
    val memoryMb: Int = 0, val cpuPct: Int = 0, val diskMb: Int = 0,
    val free: Boolean = false, val price: String = "",
    val unavailable: String? = null,
)
