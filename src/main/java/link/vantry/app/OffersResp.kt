/*
 * Wraps a list of offers for serialization; a missing offers field decodes to an empty list.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class OffersResp(val offers: List<OfferDto> = emptyList())
