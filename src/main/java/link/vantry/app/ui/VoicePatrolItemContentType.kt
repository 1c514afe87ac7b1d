/*
 * Gives every list item a null content type, ignoring the item.
 */
package link.vantry.app.ui

private object VoicePatrolItemContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
