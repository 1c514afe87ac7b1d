/*
 * Serializable holder of three strings, security, protect and premium; fields missing from input
 * take their defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LinksDto(
    val security: String = "",
    val protect: String = "",
    val premium: String = ""
)
