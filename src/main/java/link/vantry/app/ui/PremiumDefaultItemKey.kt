/*
 * A key callback that returns null for every item.
 */
package link.vantry.app.ui

internal object PremiumDefaultItemKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
