package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import link.vantry.app.ApiError

// Runs a confirmed action, reports its result or error in a snackbar and clears the busy flag.
private class ActionRunner(
    private val snack: SnackbarHostState,
    private val gate: ConfirmGate,
    private val block: suspend () -> String,
    private val after: () -> Unit,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Only ApiError is caught; other exceptions propagate, but busy is still cleared.
            val s = withConfirm(gate, block)
            snack.showSnackbar(s)
            // showSnackbar suspends until the snackbar is dismissed, so after runs only on
            // success, once it closes.
            after()
        } catch (e: ApiError) {
            snack.showSnackbar(e.message ?: "That didn\u2019t work.")
        } finally {
            busy.value = false
        }
    }
}
