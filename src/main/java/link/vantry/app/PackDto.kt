package link.vantry.app

import kotlinx.serialization.Serializable

// A credit pack with its price; basePrice is null when not given.
@Serializable
data class PackDto(
    val key: String = "",
    val credits: Int = 0,
    val price: String = "",
    val basePrice: String? = null
)
