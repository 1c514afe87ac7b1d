/*
 * Holds one passkey record for kotlinx serialization; only id must be present, the rest default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PasskeyDto(
    val id: Int,
    val name: String = "",
    val synced: Boolean = false,
    val createdAt: String? = null,
    val lastUsedAt: String? = null,
)
