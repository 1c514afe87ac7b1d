package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * The defaults give clean JSON even without explicit nulls for the optional fields.
 */
@Serializable
data class TicketInfo(
    val id: Int,
    val number: Int,
    val subject: String? = null,
    val category: String? = null,
    val priority: String = "normal",
    val status: String = "open",
    val open: Boolean = true,
    val user: Person? = null,
    val claimedBy: Person? = null,      // who claimed it
    val closedBy: Person? = null,       // who closed it
    val closeReason: String? = null,
    val rating: Int? = null,
    val ratingNote: String? = null,
    val createdAt: String? = null,
    val closedAt: String? = null,
    val discord: String? = null,
    val answers: List<QA> = emptyList(),
)
