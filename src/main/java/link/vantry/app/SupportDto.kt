/*
 * Serializable support record; only uuid must be present, other fields default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class SupportDto(
    val uuid: String,
    val name: String = "",
    val owner: String = "",
    val state: String = "",
    val until: String? = null,
)
