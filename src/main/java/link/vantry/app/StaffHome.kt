/*
 * Holds staff home data; every field has a default, so decoding still succeeds when any key is
 * absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StaffHome(
    val owner: Boolean = false,
    val sections: List<StaffSection> = emptyList(),
    val web: String = "",
)
