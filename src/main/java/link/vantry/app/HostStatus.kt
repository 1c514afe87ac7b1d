/*
 * Serializable snapshot of a host's state, optional resource figures and player names; the
 * defaults let input without some fields still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostStatus(
    val state: String = "",
    val stateLabel: String = "",
    val tone: String = "",
    val cpu: Double? = null,
    val memBytes: Double? = null,
    val diskBytes: Double? = null,
    val players: List<String> = emptyList(),
)
