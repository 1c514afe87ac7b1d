/*
 * Serializable monitor list with server references; max defaults to 10 and lists to empty when
 * absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class MonitorsResp(
    val max: Int = 10,
    val monitors: List<MonitorDto> = emptyList(),
    val servers: List<ServerRef> = emptyList(),
)
