/*
 * Serializable response bundling one required member record with optional level, coins,
 * punishment, case, warning and note lists.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * On decoding, only member must be present; absent fields take their defaults, so botOnline
 * becomes true and lists become empty.
 */
@Serializable
data class MemberResp(
    val member: MemberDto,
    val botOnline: Boolean = true,
    val level: LevelDto? = null,
    val coins: Long? = null,
    val active: List<ActivePunish> = emptyList(),
    val cases: List<MemberCase> = emptyList(),
    val warnings: List<MemberWarn> = emptyList(),
    val notes: List<MemberNote> = emptyList(),
    val web: String = "",
)
