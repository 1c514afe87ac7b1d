/*
 * Describes one serializable event record, where only the id must be supplied.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * When decoding, fields missing from the input take the defaults below, such as tone "ok".
 */
@Serializable
data class EventDto(
    val id: Int, val kind: String = "", val label: String = "",
    val tone: String = "ok", val detail: String? = null, val ip: String? = null,
    val device: String? = null, val at: String? = null, val unfamiliar: Boolean = false,
)
