/*
 * Buys a plan: invoking it sends the plan id, scope, optional gid and the loaded response's
 * currency to buyPremium and returns the Checkout.
 */
package link.vantry.app.ui

import link.vantry.app.Checkout
import link.vantry.app.PlanDto
import link.vantry.app.PremiumResp

internal class PremiumBuyCall(
    private val env: Env,
    private val plan: PlanDto,
    private val scope: String,
    private val gid: String?,
    private val resp: PremiumResp,
) {
    suspend operator fun invoke(): Checkout = env.api.buyPremium(plan.id, scope, gid, resp.currency)
}
