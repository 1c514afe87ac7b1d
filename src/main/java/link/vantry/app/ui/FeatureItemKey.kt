/*
 * Turns a per-item key function into an index-based one by looking each index up in items.
 */
package link.vantry.app.ui

import link.vantry.app.FormItem

class FeatureItemKey(
    private val key: (IndexedValue<FormItem>) -> Any,
    private val items: List<IndexedValue<FormItem>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
