package link.vantry.app

import kotlinx.serialization.Serializable

/** One page of audit changes. */
@Serializable
data class AuditResp(
    val total: Int = 0,
    val page: Int = 0,
    val more: Boolean = false,
    val changes: List<AuditChange> = emptyList(),
    val web: String = "",
)
