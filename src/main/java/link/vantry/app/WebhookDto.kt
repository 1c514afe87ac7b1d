/*
 * Serializable webhook settings; absent keys decode as unset, with no mask and empty lists.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class WebhookDto(
    val set: Boolean = false,
    val masked: String? = null,
    val events: List<String> = emptyList(),
    val all: List<KeyLabel> = emptyList(),
)
