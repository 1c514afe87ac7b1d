package link.vantry.app.ui

/** Maps any item to null. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Every row gets the same null key, so rows are keyed by position.
     */
    override fun invoke(t: Any?) = null
}
