/*
 * Turns a per-item content-type function into an index-based one by looking each index up in
 * items.
 */
package link.vantry.app.ui

import link.vantry.app.FormItem

class FeatureItemContentType(
    private val contentType: (IndexedValue<FormItem>) -> Any?,
    private val items: List<IndexedValue<FormItem>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
