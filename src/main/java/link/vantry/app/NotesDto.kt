/*
 * Serializable payload; absent fields default to empty text, canEdit false and max 4000.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class NotesDto(
    val text: String = "",
    val canEdit: Boolean = false,
    val max: Int = 4000,
)
