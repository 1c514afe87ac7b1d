/*
 * Content-type function that returns null for every option, whatever it is.
 */
package link.vantry.app.ui

object PickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
