/*
 * Models a serializable security response that bundles nested objects and lists into one value.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes, giving empty lists, false
 * or zero.
 */
@Serializable
data class SecurityResp(
    val sessions: List<SessionDto> = emptyList(),
    val alerts: AlertsDto = AlertsDto(),
    val revokeAlerts: Boolean = false,
    val hostile30: Int = 0,
    val protection: SecurityDto = SecurityDto(),
    val passkeys: List<PasskeyDto> = emptyList(),
    val events: List<EventDto> = emptyList(),
    val links: SecurityLinks = SecurityLinks()
)
