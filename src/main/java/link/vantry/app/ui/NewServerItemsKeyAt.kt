/*
 * Turns a per-template key function into an index-based lookup over items.
 */
package link.vantry.app.ui

import link.vantry.app.TemplateOpt

class NewServerItemsKeyAt(
    private val key: (TemplateOpt) -> Any,
    private val items: List<TemplateOpt>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
