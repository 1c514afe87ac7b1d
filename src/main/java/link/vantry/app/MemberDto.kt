/*
 * Carries one member record, with identity, server presence, ban and timeout state and role chips,
 * as a kotlinx-serializable value.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only id must appear when decoding; every other property falls back to its declared default when
 * missing.
 */
@Serializable
data class MemberDto(
    val id: String,
    val name: String = "",
    val tag: String? = null,
    val avatar: String? = null,
    val inServer: Boolean? = null,
    val banned: Boolean = false,
    val banReason: String? = null,
    val bot: Boolean = false,
    val createdAt: String? = null,
    val joinedAt: String? = null,
    val timedOutUntil: String? = null,
    val roles: List<RoleChip> = emptyList(),
)
