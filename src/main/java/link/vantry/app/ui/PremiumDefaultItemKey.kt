package link.vantry.app.ui

/**
 * Returns null for every argument, whatever its type, and holds no state.
 */
internal object PremiumDefaultItemKey : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
