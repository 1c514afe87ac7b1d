package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState

/** Show `msg` in the snackbar, then run `after`. */
internal suspend fun announce(snack: SnackbarHostState, msg: String, after: () -> Unit) {
    snack.showSnackbar(msg)
    // showSnackbar suspends until dismissed, so after runs only once the message is gone.
    after()
}
