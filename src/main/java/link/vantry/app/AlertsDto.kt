/*
 * Serializable pair of boolean flags, on and chosen, each false when absent from decoded input.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class AlertsDto(
    val on: Boolean = false,
    val chosen: Boolean = false,
)
