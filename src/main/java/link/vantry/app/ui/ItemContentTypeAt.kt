package link.vantry.app.ui

/** Maps an item index to the content-type of the item at that index. */
private class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Same indexing rule as ItemKeyAt: index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
