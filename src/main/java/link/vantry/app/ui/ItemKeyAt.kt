package link.vantry.app.ui

/** Maps an item index to the key of the item at that index, as given by [key]. */
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * index must lie within items, or IndexOutOfBoundsException is thrown.
     * The key function sees the element, never the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
