package link.vantry.app.ui

/** Default content type for lazy items: always null. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Null gives every item the same content type, the lazy-list default.
     */
    override fun invoke(it: Any?): Nothing? = null
}
