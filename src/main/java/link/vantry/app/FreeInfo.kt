/*
 * Serializable free-period state; any field missing from decoded input takes its listed default,
 * such as hours 12.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class FreeInfo(
    val until: String? = null,
    val left: String = "",
    val lapsed: Boolean = false,
    val hours: Int = 12,
    val removedIn: Int? = null,
    val canRenew: Boolean = false
)
