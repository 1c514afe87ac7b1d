/*
 * Serializable staff section record; only key is required, while label and sub default to empty
 * strings when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StaffSection(
    val key: String,
    val label: String = "",
    val sub: String = ""
)
