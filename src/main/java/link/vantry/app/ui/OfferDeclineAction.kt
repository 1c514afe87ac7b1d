/*
 * Returns a click handler that runs the server decline through act.
 */
package link.vantry.app.ui

import link.vantry.app.OfferDto

private fun OfferDeclineAction(act: (suspend () -> String) -> Unit, env: Env, offer: OfferDto): () -> Unit =
    { act { env.api.answerOffer(offer.uuid, accept = false) } }
