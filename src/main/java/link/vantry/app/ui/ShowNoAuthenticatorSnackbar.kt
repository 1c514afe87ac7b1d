/*
 * Suspends while the given snackbar host shows a message saying no authenticator app is on the
 * phone.
 */
package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState

internal class ShowNoAuthenticatorSnackbar(private val state: SnackbarHostState) {
    suspend operator fun invoke() {
        state.showSnackbar("No authenticator app on this phone. Install one, or scan the code from another device.")
    }
}
