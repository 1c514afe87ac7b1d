package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import link.vantry.app.ApiError

/** Saves [text] to the open file at [path]. Success updates the saved baseline
 *  and confirms with a snackbar; a failure puts the backend's reason on screen.
 *  Either way the saving flag is cleared afterwards; cancellation is rethrown. */
internal suspend fun saveFile(
    env: Env,
    server: String,
    path: String,
    snack: SnackbarHostState,
    text: MutableState<String>,
    original: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    try {
        env.api.writeFile(server, path, text.value)
        // Set only after writeFile returns, so a failed save leaves the old baseline in place.
        original.value = text.value
        snack.showSnackbar("Saved.")
    } catch (e: CancellationException) {
        // Cancellation is passed on unchanged so the coroutine still stops.
        throw e
    } catch (e: ApiError) {
        snack.showSnackbar(e.message ?: "That didn’t save.")
    }
    // showSnackbar suspends until the snackbar is dismissed, so the flag clears only after that.
    saving.value = false
}
