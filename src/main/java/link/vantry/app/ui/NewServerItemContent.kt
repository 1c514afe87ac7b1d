/*
 * Renders the template option at one lazy list index as a Choice. It is selected when its key
 * equals the template state and enabled according to the option's available flag.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import link.vantry.app.TemplateOpt

class NewServerItemContent(
    private val items: List<TemplateOpt>,
    private val tpl: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val opt = items[index]
        val selected = newServerTemplate(tpl) == opt.key
        val available = opt.available
        // The handler is remembered per option, so it is rebuilt only when the option at this
        // index changes.
        val onClick = remember(opt) { NewServerChoiceClick(opt, tpl) }
        Choice(selected, available, onClick) { NewServerChoiceLabel(opt) }
    }
}
