/*
 * Serializable warning record; fields other than id fall back to defaults when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class WarningDto(
    val id: Int,
    val user: Person? = null,
    val moderator: Person? = null,
    val reason: String = "",
    val createdAt: String? = null,
)
