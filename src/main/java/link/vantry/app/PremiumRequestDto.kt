/*
 * Serializable premium request record; defaults let input lacking any key still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PremiumRequestDto(
    val id: Int = 0,
    val name: String = "",
    val plan: String = "",
    val status: String = "",
    val at: String? = null,
)
