package link.vantry.app

import kotlinx.serialization.Serializable

// All fields are optional.
@Serializable
data class MaskedEmail(
    val masked: String = "",
    val verified: Boolean = false,
)
