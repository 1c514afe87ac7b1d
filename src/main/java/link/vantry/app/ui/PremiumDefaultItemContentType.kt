/*
 * A content-type callback that returns null for every item.
 */
package link.vantry.app.ui

internal object PremiumDefaultItemContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
