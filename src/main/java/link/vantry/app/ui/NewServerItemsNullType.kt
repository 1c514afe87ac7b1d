/*
 * Returns null for any item, so no content type is given.
 */
package link.vantry.app.ui

object NewServerItemsNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
