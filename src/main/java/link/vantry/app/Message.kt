package link.vantry.app

import kotlinx.serialization.Serializable

// Inbound message model. Every field has a default, so keys missing from the
// payload decode to those defaults.
@Serializable
data class Message(
    val author: String = "unknown",
    val authorId: String? = null,
    val bot: Boolean = false,
    val at: String? = null,
    val text: String = "",
    // Text taken from the message's embeds.
    val embeds: List<String> = emptyList(),
    val attachments: List<Attachment> = emptyList(),
)
