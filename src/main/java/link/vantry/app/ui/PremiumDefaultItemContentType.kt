package link.vantry.app.ui

/**
 * Returns null for every argument, so every item gets the same content type.
 */
internal object PremiumDefaultItemContentType : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
