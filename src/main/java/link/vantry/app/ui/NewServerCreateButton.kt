/*
 * Draws the full-width create button for one lazy list item. A click sets the shared busy flag and
 * then launches createNewServer in the given scope. createNewServer clears the flag when it
 * finishes, which brings back the normal label and state.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.NewServerOpts

/** Create button; enabled only while open, with a template, a plan, a name of at least two characters, and not busy. */
class NewServerCreateButton(
    private val opts: NewServerOpts,
    private val scope: CoroutineScope,
    private val onCreated: (String) -> Unit,
    private val env: Env,
    private val tpl: MutableState<String?>,
    private val plan: MutableState<String?>,
    private val name: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val snack: SnackbarHostState,
    private val loc: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val enabled = opts.open && newServerTemplate(tpl) != null && newServerPlan(plan) != null &&
            newServerName(name).trim().length >= 2 && !newServerBusy(busy)
        val label = if (newServerBusy(busy)) "Creating…" else "Create server"
        val modifier = Modifier.fillMaxWidth()
        // The lambda is rebuilt only when scope, onCreated or env change. The form values are read
        // from their state holders when createNewServer runs, not when this lambda is built.
        val onClick: () -> Unit = remember(scope, onCreated, env) {
            {
                // Busy is set synchronously, before the coroutine starts. On the next
                // recomposition the label reads Creating… and enabled turns false.
                setNewServerBusy(busy, true)
                scope.launch { createNewServer(onCreated, env, snack, name, plan, tpl, loc, busy) }
            }
        }
        GradientButton(label, onClick, modifier, enabled)
    }
}
