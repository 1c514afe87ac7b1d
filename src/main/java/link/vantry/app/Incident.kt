package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * One moderation incident.
 */
@Serializable
data class Incident(
    val id: Int,
    val user: Person? = null,
    val userTag: String? = null,
    val channel: String = "",
    val category: String = "",
    val severity: String = "",
    val reason: String = "",
    val excerpt: String? = null,
    val certainty: Int? = null,
    val repeats: Int = 1,
    val action: String = "",
    val status: String = "",
    val needsReview: Boolean = false,
    val outcome: String? = null,
    val reviewedBy: Person? = null,
    val createdAt: String? = null,
    val choices: List<Choice> = emptyList(),
)
