/*
 * Wraps the board entries after the top three in a Block and draws them through a new RestOfBoard.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.Board

internal class BoardRestItem(private val board: Board) {
    @Composable operator fun invoke(scope: LazyItemScope) { Block { RestOfBoard(board)() } }
}
