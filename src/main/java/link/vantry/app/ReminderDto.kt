/*
 * Serializable reminder record, where fields other than id may be absent from decoded JSON.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class ReminderDto(
    val id: Int,
    val text: String = "",
    val due: String? = null,
    val where: String = "",
)
