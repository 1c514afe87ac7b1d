package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import link.vantry.app.ApiError
import link.vantry.app.PageResp
import link.vantry.app.WForm

/**
 * Submits a web-page `<form>` through the shared [withConfirm] gate, then follows the
 * response: hands `external` to [Env.openExternal], opens a `path` that differs from
 * [startPath] (ignoring the query) for non-GET forms, otherwise swaps in the returned
 * blocks or re-reads the page. Non-GET submits show the server's message (or a default)
 * as a snackbar; API errors are shown the same way. `busy` is always cleared at the end.
 */
@Suppress("LongParameterList")
internal suspend fun submitWebPage(
    gate: ConfirmGate,
    startPath: String,
    form: WForm,
    open: (String) -> Unit,
    reload: () -> Unit,
    snack: SnackbarHostState,
    env: Env,
    pairs: List<Pair<String, String>>,
    current: MutableState<PageResp?>,
    busy: MutableState<Boolean>,
) {
    try {
        val resp = withConfirm(gate) { env.api.submitPage(form.action, form.method, pairs) }
        resp.external?.let { env.openExternal(it) }
        // False when the response has no path; a path differing only in its query string counts as
        // the same page.
        val navigated =
            resp.path?.let { it.substringBefore('?') != startPath.substringBefore('?') } == true
        when {
            // A GET form reaching another path still gets blocks or a reload here; resp.path is
            // non-null whenever navigated is true.
            navigated && form.method != "get" -> open(resp.path!!)
            resp.blocks.isNotEmpty() -> current.value = resp
            else -> reload()
        }
        if (form.method != "get") {
            snack.showSnackbar(resp.message ?: "Done.")
        }
    } catch (e: ApiError) {
        snack.showSnackbar(e.message ?: "That didn\u2019t work.")
    } finally {
        // Also runs when a non-ApiError exception or cancellation propagates.
        busy.value = false
    }
}
