/*
 * Holds a pack list response: a live flag, currencies, a base currency and PackDto entries.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to it; base falls back to CAD.
 */
@Serializable
data class PacksResp(
    val live: Boolean = false,
    val currency: String = "",
    val currencies: List<String> = emptyList(),
    val base: String = "CAD",
    val packs: List<PackDto> = emptyList()
)
