/*
 * Serializable startup settings; missing keys decode as empty strings or false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StartupDto(
    val command: String = "",
    val placeholder: String = "",
    val autoRestart: Boolean = false,
)
