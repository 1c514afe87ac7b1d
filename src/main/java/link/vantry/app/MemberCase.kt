/*
 * Holds one numbered case record that kotlinx.serialization can encode and decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every field except number has a default, so input missing the others still decodes.
 */
@Serializable
data class MemberCase(
    val number: Int,
    val action: String = "",
    val reason: String? = null,
    val moderator: String = "",
    val active: Boolean = true,
    val at: String? = null
)
