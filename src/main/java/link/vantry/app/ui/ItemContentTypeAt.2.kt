package link.vantry.app.ui

/** Content type of the item at index `i`, as given by [contentType]. */
class ItemContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any?
{
  /**
   * i must be within items; contentType sees the element, never its index.
   */
  override fun invoke(i: Int): Any? = contentType(items[i])
}
