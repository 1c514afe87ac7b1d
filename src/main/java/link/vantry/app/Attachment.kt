/*
 * Serializable attachment with name, nullable url and image flag, each defaulted when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Attachment(
    val name: String = "file",
    val url: String? = null,
    val image: Boolean = false,
)
