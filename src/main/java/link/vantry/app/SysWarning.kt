/*
 * Kotlinx-serializable warning with a level and text, each falling back to its default when
 * absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class SysWarning(
    val level: String = "warn",
    val text: String = ""
)
