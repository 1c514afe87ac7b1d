/*
 * Holds one node record for kotlinx serialization; fields missing from input decode to their
 * defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without it.
 */
@Serializable
data class NodeDto(
    val id: Int,
    val name: String = "",
    val location: String? = null,
    val online: Boolean = false,
    val maintenance: Boolean = false,
    val tunnel: Boolean = false,
    val agentVersion: String? = null,
    val lastSeenAt: String? = null,
    val memoryMb: Int = 0,
    val usedMem: Int = 0,
    val diskMb: Int = 0,
    val usedDisk: Int = 0,
    val servers: Int = 0,
)
