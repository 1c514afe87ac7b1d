/*
 * Maps a list index to the content type its premium request's callback returns. An index out of
 * range throws.
 */
package link.vantry.app.ui

import link.vantry.app.PremiumRequestDto

internal class PremiumItemContentTypeLookup(
  private val contentType: (PremiumRequestDto) -> Any?,
  private val items: List<PremiumRequestDto>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
