/*
 * Maps a list index to the content type its item's callback returns.
 */
package link.vantry.app.ui

internal class PremiumAnyItemContentTypeLookup(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
