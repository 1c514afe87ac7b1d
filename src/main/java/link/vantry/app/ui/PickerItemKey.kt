/*
 * Turns a per-option key function into an index-based one by looking each index up in items.
 */
package link.vantry.app.ui

import link.vantry.app.FormItem

class PickerItemKey(
    private val key: (FormItem.Option) -> Any,
    private val items: List<FormItem.Option>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
