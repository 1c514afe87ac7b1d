/*
 * Maps an index to the content type of the offer at that position in items.
 */
package link.vantry.app.ui

import link.vantry.app.OfferDto

internal class OfferContentTypeAt(
    private val contentType: (OfferDto) -> Any?,
    private val items: List<OfferDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
