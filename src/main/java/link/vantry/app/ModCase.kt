/*
 * Holds one case record as an immutable value that kotlinx serialization can encode and decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only number and action must be present when decoding; a missing field takes its default, which
 * is null for most and true for active.
 */
@Serializable
data class ModCase(
    val number: Int,
    val action: String,
    val user: Person? = null,
    val userTag: String? = null,
    val moderator: Person? = null,
    val reason: String? = null,
    val durationMs: Long? = null,
    val expiresAt: String? = null,
    val active: Boolean = true,
    val createdAt: String? = null,
)
