package link.vantry.app.ui

import link.vantry.app.OfferDto

private fun OfferAcceptAction(
    act: (suspend () -> String) -> Unit, env: Env, offer: OfferDto,
    onServer: (String) -> Unit,
): () -> Unit = {
  act {
    // If this throws, onServer is skipped. Otherwise the reply goes to act.
    val result = env.api.answerOffer(offer.uuid, accept = true)
    // Once the server has taken the accept, report the offer's id.
    onServer(offer.uuid)
    result
  }
}
