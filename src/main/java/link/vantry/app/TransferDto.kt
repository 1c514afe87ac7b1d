/*
 * Serializable pair of optional strings; both default to null, so missing keys still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class TransferDto(val to: String? = null, val at: String? = null)
