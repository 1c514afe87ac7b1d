package link.vantry.app

import kotlinx.serialization.Serializable

/** A file's content and its size. */
@Serializable
data class FileContent(
    val content: String = "",
    val size: Long = 0,
)
