/*
 * Serializable status entry in which only key is required, and since is the only field that may be
 * null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StatusPart(
    val key: String,
    val name: String = "",
    val what: String = "",
    val state: String = "up",
    val note: String = "",
    val since: String? = null,
)
