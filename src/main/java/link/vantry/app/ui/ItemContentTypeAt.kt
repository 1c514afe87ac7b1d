package link.vantry.app.ui

/** Maps an item index to the content-type of the item at that index, as given by [contentType]. */
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Same indexing rule as ItemKeyAt: index must lie within items.
     * contentType sees the element, never its index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
