package link.vantry.app.ui

/** Key of the item at index `i`, as given by [key]. */
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) :
  (Int) -> Any? {
  /**
   * The key function sees the element, never the index; i must be within items.
   */
  override fun invoke(i: Int): Any? = key(items[i])
}
