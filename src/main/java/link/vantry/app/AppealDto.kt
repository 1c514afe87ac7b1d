/*
 * Holds one appeal record decoded by kotlinx.serialization; fields missing from the input become
 * 0, empty strings or null instead of failing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class AppealDto(
    val id: Int = 0,
    val server: String = "",
    val status: String = "",
    val label: String = "",
    val tone: String = "",
    val reason: String = "",
    val response: String? = null,
    val at: String? = null,
)
