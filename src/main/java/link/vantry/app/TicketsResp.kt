/*
 * Holds a serializable list of ticket summaries, which is empty when the field is missing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class TicketsResp(val tickets: List<TicketSummary> = emptyList())
