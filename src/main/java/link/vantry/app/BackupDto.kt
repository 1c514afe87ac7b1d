package link.vantry.app

import kotlinx.serialization.Serializable

/** Metadata for one server-side backup. */
@Serializable
data class BackupDto(
    val id: Int,
    val name: String = "",
    val status: String = "",
    val size: Long? = null,
    val error: String? = null,
    val createdAt: String? = null,
    val doneAt: String? = null,
)
