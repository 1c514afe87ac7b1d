package link.vantry.app.ui

/**
 * Gives every item the same null key, so no item carries a key of its own.
 */
object NullItemKey : (Any?) -> Nothing? {
  /**
   * Every row gets the same null key, so rows are keyed by position. Null is also the lazy-list
   * default content type, so this serves as that too.
   */
  override fun invoke(item: Any?): Nothing? = null
}
