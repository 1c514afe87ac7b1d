package link.vantry.app.ui

/**
 * A list's `key` block, converted to the index-based form LazyList takes.
 *
 * @param key the item's key, computed from the item itself.
 * @param items the items to look up by index.
 *
 * @return the key of the item at a given index.
 */
fun indexedItemKey(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { index -> key(items[index]) }
