/*
 * Maps a list index to the content type of that template option.
 */
package link.vantry.app.ui

import link.vantry.app.TemplateOpt

class NewServerItemsTypeAt(
    private val contentType: (TemplateOpt) -> Any,
    private val items: List<TemplateOpt>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
