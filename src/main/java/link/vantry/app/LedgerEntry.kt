/*
 * Serializable ledger row that carries its amount and balance as text rather than numbers.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails when id is absent.
 */
@Serializable
data class LedgerEntry(
    val id: Int,
    val kind: String = "",
    val label: String = "",
    val amount: String = "",
    val credit: Boolean = false,
    val balance: String = "",
    val note: String? = null,
    val at: String? = null,
)
