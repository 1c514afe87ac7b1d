/*
 * Carries one plan's fields as a serializable value; each field has a default, so a missing key
 * still decodes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PlanDto(
    val id: String = "",
    val label: String = "",
    val per: String = "",
    val note: String = "",
    val best: Boolean = false,
    val limited: Boolean = false,
    val price: String = "",
    val soldOut: Boolean = false,
)
