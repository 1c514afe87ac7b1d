/*
 * Serializable status reply; every field has a default, so absent keys still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StatusResp(
    val overall: StatusOverall = StatusOverall(),
    val notice: StatusNotice? = null,
    val checkedAt: String? = null,
    val parts: List<StatusPart> = emptyList(),
)
