package link.vantry.app.ui

/** Resolves the lazy-list content type of the item at a given index. */
class StatusItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
