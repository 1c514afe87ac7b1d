/*
 * Carries one server's name, icon and premium status as a serializable value.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent fields with it.
 */
@Serializable
data class PremiumServer(
    val id: String = "",
    val name: String = "",
    val icon: String? = null,
    val inServer: Boolean = false,
    val premium: Boolean = false,
    val until: String? = null,
    val lifetime: Boolean = false,
    val cancelled: Boolean = false,
    val pending: Boolean = false
)
