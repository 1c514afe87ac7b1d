package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Directory listing: `{ "entries": [ ... ] }`.
 */
@Serializable
data class FileList(
    val entries: List<FileEntry> = emptyList(),
)
