package link.vantry.app.ui

// Resolves the content type of the item at a given index in a lazy list.
class ItemContentTypeLookup<T>(
    private val items: List<T>,
    private val contentType: (T) -> Any?,
) : (Int) -> Any? {
    /**
     * index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
