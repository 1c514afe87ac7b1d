/*
 * Serializable command group with a required key; name and commands default to empty when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CommandCat(
    val key: String,
    val name: String = "",
    val commands: List<CommandDto> = emptyList(),
)
