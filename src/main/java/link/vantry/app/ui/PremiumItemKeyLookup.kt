/*
 * Maps a list index to the key its premium request's callback returns. The item is read on each
 * call.
 */
package link.vantry.app.ui

import link.vantry.app.PremiumRequestDto

internal class PremiumItemKeyLookup(
  private val key: (PremiumRequestDto) -> Any,
  private val items: List<PremiumRequestDto>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
