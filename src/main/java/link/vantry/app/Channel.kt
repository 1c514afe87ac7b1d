package link.vantry.app

import kotlinx.serialization.Serializable

/** A voice channel the patrol can listen in. */
@Serializable
data class Channel(
    val id: String,
    val name: String = "",
)
