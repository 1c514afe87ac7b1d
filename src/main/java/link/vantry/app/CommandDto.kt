/*
 * Serializable command entry with a required name; description defaults to empty text.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CommandDto(val name: String, val description: String = "")
