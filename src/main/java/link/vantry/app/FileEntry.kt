package link.vantry.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One directory entry.
 */
@Serializable
data class FileEntry(
    val name: String,
    val dir: Boolean = false,
    @SerialName("link") val link: Boolean = false,
    val size: Long = 0,
    val mtime: Double = 0.0,
)
