/*
 * Serializable server record whose properties all have defaults, so input missing any key still
 * decodes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class RefServer(
    val name: String = "",
    val status: String = "",
    val tone: String = "",
    val members: Int? = null,
    val note: String? = null,
    val bought: Boolean = false,
    val at: String? = null
)
