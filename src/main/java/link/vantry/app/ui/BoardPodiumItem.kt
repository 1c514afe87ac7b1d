package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.Board

/** The top three of the board on the podium. */
internal class BoardPodiumItem(private val board: Board) {
    /**
     * Fewer than three rows fill fewer places; an empty board shows none.
     */
    @Composable operator fun invoke(scope: LazyItemScope) { Podium(board.rows.take(3)) }
}
