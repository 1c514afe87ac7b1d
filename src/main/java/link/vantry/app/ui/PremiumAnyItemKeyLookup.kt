/*
 * Maps a list index to the key its item's callback returns.
 */
package link.vantry.app.ui

internal class PremiumAnyItemKeyLookup(
  private val key: (Any) -> Any,
  private val items: List<Any>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
