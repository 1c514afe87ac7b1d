/*
 * Serializable title-and-body pair; either field left out in input decodes as an empty string.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PerkDto(
    val title: String = "",
    val body: String = "",
)
