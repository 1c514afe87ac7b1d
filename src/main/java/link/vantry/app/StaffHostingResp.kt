/*
 * Holds staff hosting data; absent keys decode as empty node and support lists, canEnter false and
 * an empty web string.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StaffHostingResp(
    val nodes: List<NodeDto> = emptyList(),
    val support: List<SupportDto> = emptyList(),
    val canEnter: Boolean = false,
    val web: String = "",
)
