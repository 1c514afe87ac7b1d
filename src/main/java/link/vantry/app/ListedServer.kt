package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * One listed server. Only [id] is required; every other field falls back to its declared default
 * when it is missing.
 */
@Serializable
data class ListedServer(
    val id: String,
    val name: String = "",
    val icon: String? = null,
    val description: String = "",
    val tags: List<String> = emptyList(),
    val members: Int = 0,
    val boosted: Boolean = false,
    val verified: Boolean = false,
    val invite: String? = null,
)
