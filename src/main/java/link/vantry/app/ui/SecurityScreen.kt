/*
 * Shows the security screen by loading the server's security state through rememberLoad, then
 * showing a loading view, an error with retry, or a pull-to-refresh body. The body does not revoke
 * anything itself; it only sets local state, which opens one of two confirmation dialogs. A
 * confirmed dialog clears that state and then runs revokeSession or revokeOthers through the act
 * helper, which is built from the snackbar state and the reload function. Check and SwitchRow are
 * small row helpers.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.SessionDto

/** Security — loads the server's security state, with signing out a single
 *  session and signing out everywhere. */
@Composable
fun SecurityScreen(onBack: () -> Unit, onProtect: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // Keyed on env, so rememberLoad gets the same loader on every recomposition and a new one only
    // when env changes.
    val loader = remember(env) { suspend { env.api.security() } }
    val (state, reload) = rememberLoad("security", loader)
    val act = rememberAct(snack, reload)
    // Null means no dialog is open; the session chosen in the body opens the single-session
    // confirmation.
    var signingOut by remember { mutableStateOf<SessionDto?>(null) }
    // True opens the sign-out-everywhere confirmation.
    var everywhere by remember { mutableStateOf(false) }

    Screen("Security", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {
            val d = state.data
            when {
                // The spinner replaces the screen only before any data exists; later reloads keep
                // the old data and show the refresh indicator instead.
                d == null && state.loading -> Loading()
                // Falls back to an empty message when the load failed without an error text.
                d == null -> Problem(state.error ?: "", reload)
                else -> PullToRefreshBox(isRefreshing = state.loading, onRefresh = reload) {
                    SecurityScreenBody(d, onProtect, act, env, { everywhere = true }, { signingOut = it })
                }
            }
        }
    }

    signingOut?.let { s ->
        // App sessions are always named by device; others prefer their label.
        val what = if (s.app) s.device else (s.label ?: s.device)
        // Dismiss, Cancel and confirm all reset signingOut; confirm resets it before starting the
        // revoke, so the dialog closes without waiting for the call.
        AlertDialog(
            onDismissRequest = { signingOut = null },
            confirmButton = { TextButton(onClick = {
                signingOut = null; act { revokeSession(env, s) }
            }) { Text("Sign out", color = danger) } },
            dismissButton = { TextButton(onClick = { signingOut = null }) { Text("Cancel") } },
            title = { Text("Sign out $what?") },
            text = { Text("The vantry on that device will have to sign in again.") },
            containerColor = panel,
        )
    }

    if (everywhere) {
        // Same pattern as the session dialog, but it uses the everywhere flag and calls
        // revokeOthers without a session.
        AlertDialog(
            onDismissRequest = { everywhere = false },
            confirmButton = { TextButton(onClick = {
                everywhere = false; act { revokeOthers(env) }
            }) { Text("Sign out everywhere", color = danger) } },
            dismissButton = { TextButton(onClick = { everywhere = false }) { Text("Cancel") } },
            title = { Text("Sign out everywhere?") },
            text = { Text("Vantries, the Vantry app, and other operators all have to sign in again.") },
            containerColor = panel,
        )
    }
}

@Composable internal fun Check(text: String, checked: Boolean) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // The mark sits in a fixed 22dp column, so labels line up whether they show a check or a
        // dash.
        Text(if (checked) "✓" else "–", Modifier.width(22.dp), color = if (checked) ok else dim, fontWeight = FontWeight.Bold)
        Text(text, color = if (checked) ink else muted)
    }
}

@Composable internal fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weight takes all the width left over, which pushes the switch to the row's right
        // edge.
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, colors = SwitchDefaults.colors(checkedTrackColor = accent))
    }
}
