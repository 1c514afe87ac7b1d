/*
 * Pairs a currency code with its name; both are optional when deserializing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyDto(val code: String = "", val name: String = "")
