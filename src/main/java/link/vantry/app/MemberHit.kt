package link.vantry.app

import kotlinx.serialization.Serializable

/// A search result: one member that matched, with the reason
/// it was surfaced.
@Serializable
data class MemberHit(
    val id: String,
    val name: String = "",
    val avatar: String? = null,
    val why: String = "",
) {
    /** The avatar when it is an https URL, otherwise null. */
    val picture: String?
        get() = avatar?.takeIf { it.startsWith("https://") }
}
