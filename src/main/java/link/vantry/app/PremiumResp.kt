/*
 * Carries the premium-page payload decoded with kotlinx.serialization: currency options, plans,
 * lifetime offer, comparison rows, perks, servers, requests and payments.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes: mine becomes null and
 * currency becomes GBP.
 */
@Serializable data class PremiumResp(
  val currency: String = "GBP",
  val checkout: Boolean = false,
  val currencies: List<CurrencyDto> = emptyList(),
  val plans: List<PlanDto> = emptyList(),
  val lifetime: Lifetime = Lifetime(),
  val compare: List<CompareRow> = emptyList(),
  val perks: List<PerkDto> = emptyList(),
  val mine: MyPremium? = null,
  val servers: List<PremiumServer> = emptyList(),
  val requests: List<PremiumRequestDto> = emptyList(),
  val payments: List<PaymentDto> = emptyList(),
)
