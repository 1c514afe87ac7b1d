/*
 * Carries a credits summary decoded with kotlinx.serialization, with the money amounts kept as
 * strings.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload that omits a key still decodes.
 */
@Serializable
data class CreditsResp(
  val balance: String = "0",
  val perHour: String = "0",
  val runway: String? = null,
  val spent30: String = "0",
  val days: List<SpendDay> = emptyList(),
  val ledger: List<LedgerEntry> = emptyList(),
  val rewards: Rewards = Rewards(),
  val buy: String = ""
)
