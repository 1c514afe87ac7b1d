package link.vantry.app.ui

/**
 * Gives every item the same null key, so no item carries a key of its own.
 */
object NullItemKey : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? = null
}
