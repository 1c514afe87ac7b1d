package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.ApiError

// Runs one action at a time; further calls are ignored until the running one finishes.
@Composable
internal fun rememberAct(snack: SnackbarHostState, after: () -> Unit): (suspend () -> String?) -> Unit {
    // The scope belongs to this composition, so leaving the screen cancels a running action. The
    // finally block still clears busy when that happens.
    val scope = rememberCoroutineScope()
    val gate = LocalConfirm.current
    // busy is remembered apart from the returned lambda. A rebuilt lambda, after one of the
    // remember keys changes, still shares the same gate.
    val busy = remember { mutableStateOf(false) }
    return remember(scope, snack, gate, after) {
        block@{ block: suspend () -> String? ->
            if (busy.value) return@block
            // This is set synchronously, before launching, so a second tap in the same frame is
            // already ignored.
            busy.value = true
            scope.launch {
                try {
                    // The server may ask for a confirmation first; a declined one throws its error.
                    val message = withConfirm(gate) { block() }
                    // after runs whether or not the block returned a message. If block throws,
                    // after is skipped and the error goes to the snackbar; busy is still cleared.
                    after()
                    // showSnackbar suspends until the snackbar is dismissed or times out. busy
                    // stays true for that time, so taps are ignored while the message is visible.
                    if (message != null) snack.showSnackbar(message)
                } catch (e: ApiError) {
                    snack.showSnackbar(e.message ?: "That didn’t work.")
                } finally {
                    busy.value = false
                }
            }
        }
    }
}
