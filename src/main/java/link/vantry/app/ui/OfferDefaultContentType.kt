package link.vantry.app.ui

// Default content type of the offers list: none.
internal object OfferDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(o: Any?): Any? = null
}
