package link.vantry.app.ui

import androidx.compose.runtime.Composable
import link.vantry.app.Board

/** The rest of the board below the podium, one row per entry. */
internal class RestOfBoard(private val board: Board) {
    @Composable operator fun invoke() {
        // Skips the three podium rows so no entry appears twice.
        board.rows.drop(3).forEach { r -> PersonRow(r.rank, r.name, r.picture, r.value) }
    }
}
