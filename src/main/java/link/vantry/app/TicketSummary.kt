/*
 * Carries one ticket's summary fields as a serializable data class.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only id and number lack defaults, so decoding fails without them, while any other absent field
 * takes the default shown.
 */
@Serializable
data class TicketSummary(
    val id: Int,
    val number: Int,
    val subject: String? = null,
    val category: String? = null,
    val priority: String = "normal",
    val status: String = "open",
    val open: Boolean = true,
    val user: Person? = null,
    val claimedBy: Person? = null,
    val answered: Boolean = false,
    val createdAt: String? = null,
    val lastActivity: String? = null,
    val closedAt: String? = null,
)
