/*
 * Serializable note record; when absent from the input, author, body and createdAt fall back to
 * their defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Note(
    val id: Int,
    val author: Person? = null,
    val body: String = "",
    val createdAt: String? = null,
)
