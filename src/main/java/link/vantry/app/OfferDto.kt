/*
 * Serializable offer record; every field has a default, so fields absent from input decode to
 * empty, zero or null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class OfferDto(
    val uuid: String = "",
    val name: String = "",
    val from: String = "",
    val cost: String = "",
    val memoryMb: Int = 0,
    val at: String? = null,
)
