/*
 * Holds one payment record; every field has a default, so decoding tolerates missing keys.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PaymentDto(
    val id: Int = 0,
    val what: String = "",
    val forWhat: String = "",
    val amount: String = "",
    val ref: String = "",
    val at: String? = null,
)
