package link.vantry.app.ui

/** Default content-type for list items: none. */
private object NoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
