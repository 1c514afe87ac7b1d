/*
 * One warning entry in StandingResp.warnings, decoded by kotlinx.serialization.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Missing fields fall back to their defaults, and at may stay null.
 */
@Serializable
data class StandingWarn(
    val server: String = "",
    val reason: String = "",
    val at: String? = null,
)
