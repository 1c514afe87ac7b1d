/*
 * Looks up the offer at index i and draws it inside a Block, passing act, env and onServer on to
 * OfferBlockContent.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.OfferDto

internal class OfferItem(
    private val items: List<OfferDto>,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val onServer: (String) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        val o = items[i]
        Block { OfferBlockContent(o, act, env, onServer)() }
    }
}
