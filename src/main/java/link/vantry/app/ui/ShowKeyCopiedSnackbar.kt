/*
 * Suspends while the given snackbar host shows the "Key copied." message.
 */
package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState

internal class ShowKeyCopiedSnackbar(private val state: SnackbarHostState) {
    suspend operator fun invoke() {
        state.showSnackbar("Key copied.")
    }
}
