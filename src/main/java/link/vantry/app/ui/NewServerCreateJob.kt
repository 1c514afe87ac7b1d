/*
 * Sends the trimmed name, the chosen plan and template, and the optional location to
 * env.api.createServer, then hands the returned value to onCreated. The busy flag is reset after
 * success or after an ApiError.
 */
package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import link.vantry.app.ApiError

/** Creates the server and passes the result to [onCreated]; API errors are shown in a snackbar. */
suspend fun createNewServer(
    onCreated: (String) -> Unit,
    env: Env,
    snack: SnackbarHostState,
    name: MutableState<String>,
    plan: MutableState<String?>,
    tpl: MutableState<String?>,
    loc: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val server = env.api.createServer(
            newServerName(name).trim(),
            newServerPlan(plan)!!,
            newServerTemplate(tpl)!!,
            newServerLocation(loc),
        )
        onCreated(server)
    } catch (e: ApiError) {
        // A generic text is shown when the error carries no message.
        snack.showSnackbar(e.message ?: "That didn’t work.")
    }
    setNewServerBusy(busy, false)
}
