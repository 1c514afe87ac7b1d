/*
 * Holds min, max, servers and appeals; fields missing from decoded input take these defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class AppealsResp(
    val min: Int = 40,
    val max: Int = 900,
    val servers: List<AppealServer> = emptyList(),
    val appeals: List<AppealDto> = emptyList(),
)
