/*
 * Serializable key record; fields missing from input take their defaults, so an empty object gives
 * id 0, unsynced, null timestamps.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ProtectKey(
    val id: Int = 0,
    val name: String = "",
    val synced: Boolean = false,
    val createdAt: String? = null,
    val lastUsedAt: String? = null,
)
