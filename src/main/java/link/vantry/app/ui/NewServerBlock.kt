/*
 * Wraps the new-server form content in a Block, passing the shared options, name state and
 * location state through to NewServerBlockContent.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import link.vantry.app.NewServerOpts

class NewServerBlock(
    private val opts: NewServerOpts,
    private val name: MutableState<String>,
    private val loc: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Block { NewServerBlockContent(opts, name, loc) }
    }
}
