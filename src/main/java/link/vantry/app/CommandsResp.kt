/*
 * Serializable response holding command categories; botOnline defaults true and total defaults
 * zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CommandsResp(
    val botOnline: Boolean = true,
    val total: Int = 0,
    val categories: List<CommandCat> = emptyList(),
)
