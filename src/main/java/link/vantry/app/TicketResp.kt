/*
 * Holds one ticket with its messages and notes, defaulting any missing optional fields.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only ticket lacks a default, so decoding fails without it.
 */
@Serializable
data class TicketResp(
    val live: Boolean = false,
    val botOnline: Boolean = true,
    val ticket: TicketInfo,
    val messages: List<Message> = emptyList(),
    val notes: List<Note> = emptyList(),
)
