/*
 * Holds a checkout result as a serializable data class whose fields all have defaults, so decoding
 * accepts input that omits any of them.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * A missing field takes its default: false, null, an empty string, zero credits, or the fixed
 * merchant name.
 */
@Serializable
data class Checkout(
    val ok: Boolean = false,
    val error: String? = null,
    val confirm: Boolean = false,
    val mode: String = "",
    val message: String? = null,
    val clientSecret: String? = null,
    val publishableKey: String? = null,
    val amount: String = "",
    val currency: String = "",
    val recurring: Boolean = false,
    val renews: String? = null,
    val forWhat: String = "",
    val plan: String = "",
    val credits: Int = 0,
    val merchant: String = "Example Shop"
)
