/*
 * Kotlinx-serializable support-access state; every field has a default, so input missing any key
 * still decodes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class SupportAccessDto(
    val on: Boolean = false,
    val until: String? = null,
    val options: List<String> = emptyList()
)
