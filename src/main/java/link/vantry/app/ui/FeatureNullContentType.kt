/*
 * Content-type function that returns null for every item, whatever it is.
 */
package link.vantry.app.ui

object FeatureNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
