package link.vantry.app

import kotlinx.serialization.Serializable

/** One staff event. */
@Serializable
data class StaffEvent(
    val id: Int,
    val kind: String = "",
    val label: String = "",
    val tone: String = "ok",
    val userId: String? = null,
    val user: String? = null,
    val ip: String? = null,
    val detail: String? = null,
    val at: String? = null,
)
