/*
 * Carries one plan's fields as a kotlinx-serializable value; since every field has a default,
 * absent keys still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostPlanDto(
    val key: String = "",
    val name: String = "",
    val memoryMb: Int = 0,
    val cpuPct: Int = 0,
    val diskMb: Int = 0,
    val perMonth: Int = 0,
    val diff: Int = 0,
    val current: Boolean = false,
    val why: String? = null,
)
