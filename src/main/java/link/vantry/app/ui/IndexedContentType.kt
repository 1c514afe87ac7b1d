package link.vantry.app.ui

/**
 * A list's `contentType` block, converted likewise: the content type of the
 * item at a given index.
 */
fun indexedContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { index -> contentType(items[index]) }
