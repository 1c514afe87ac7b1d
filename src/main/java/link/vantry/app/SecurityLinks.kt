/*
 * Serializable trio of strings; each field may be omitted when decoding.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class SecurityLinks(
    val security: String = "",
    val protect: String = "",
    val export: String = "",
)
