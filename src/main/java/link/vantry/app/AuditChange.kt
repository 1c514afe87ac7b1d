package link.vantry.app

import kotlinx.serialization.Serializable

/** One field-level change. */
@Serializable
data class AuditChange(
    val id: Int,
    val who: String = "",
    val section: String = "",
    val label: String = "",
    val before: String = "",
    val after: String = "",
    val at: String? = null,
)
