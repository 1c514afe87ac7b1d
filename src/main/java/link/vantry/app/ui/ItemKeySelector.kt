package link.vantry.app.ui

/** Maps a list index to the key of the item at that index. */
class ItemKeySelector(
    private val keyOf: (Any) -> Any,
    private val list: List<Any>,
) : (Int) -> Any {
    /**
     * i must be a valid index into list, otherwise list[i] throws.
     */
    override fun invoke(i: Int) = keyOf(list[i])
}
