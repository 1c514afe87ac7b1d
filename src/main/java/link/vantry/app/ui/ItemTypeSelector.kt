package link.vantry.app.ui

/** Maps a list index to the content type of the item at that index. */
class ItemTypeSelector(
    private val typeOf: (Any) -> Any?,
    private val list: List<Any>,
) : (Int) -> Any? {
    /**
     * May return null; i must be a valid index into list.
     */
    override fun invoke(i: Int) = typeOf(list[i])
}
