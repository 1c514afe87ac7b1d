/*
 * Serializable result holding an offline flag, findings and a web string, each defaulted when
 * absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HealthResp(
    val offline: Boolean = false,
    val findings: List<HealthFinding> = emptyList(),
    val web: String = "",
)
