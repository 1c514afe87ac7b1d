/*
 * Holds one host's display and usage values as an immutable record that kotlinx.serialization can
 * encode and decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only uuid and name are required when decoding; any other missing field takes its default.
 */
@Serializable
data class HostCard(
    val uuid: String,
    val name: String,
    val state: String = "",
    val stateLabel: String = "",
    val tone: String = "",
    val type: String = "",
    val typeName: String = "",
    val address: String = "",
    val memoryMb: Int = 0,
    val cpuPct: Int = 0,
    val diskMb: Int = 0,
    val pinned: Boolean = false,
    val free: Boolean = false,
    val freeLeft: String? = null,
    val cost: String = "",
)
