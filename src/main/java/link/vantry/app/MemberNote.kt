package link.vantry.app

import kotlinx.serialization.Serializable

/// One note on one member, with its author and optional timestamp.
@Serializable
data class MemberNote(
    val id: Int,
    val text: String = "",
    val author: String = "",
    val at: String? = null,
)
