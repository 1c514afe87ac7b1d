/*
 * Serializable counters broken, openTickets and overdueTickets, each zero when absent from decoded
 * input.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CardStatus(
    val broken: Int = 0,
    val openTickets: Int = 0,
    val overdueTickets: Int = 0,
)
