package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Renders the protection settings once panel.protect has loaded. The dialog and the recovery-codes
 * dialog are drawn outside the Column, so they overlay the list rather than scroll with it.
 */
@Composable
fun ProtectScreen(
    env: Env, panel: Panel, reload: () -> Unit, onRemove: () -> Unit,
    act: (suspend () -> String) -> Unit, snack: SnackbarHostState,
    shownCodes: MutableState<Pair<String, List<String>>?>, onLogout: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var code by remember { mutableStateOf("") }
    var askCode by remember { mutableStateOf("") }
    // Password fields and the removal flag are remembered here, not inside the lazy items, so
    // typed text survives an item being scrolled off and disposed.
    val pw = remember { mutableStateOf("") }
    val pw2 = remember { mutableStateOf("") }
    val removingPw = remember { mutableStateOf(false) }
    // Remembered so a pending confirmation or shown codes outlive recomposition.
    val gate = remember { ConfirmGate() }
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        when (val resp = panel.protect) {
            null -> Loading("Loading...")
            else -> LazyColumn(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                contentPadding = PaddingValues(bottom = 8.dp),
            ) {
                item {
                    Block {
                        ProtectScreenItem(resp, context, scope, gate, reload, env, act, code, askCode, snack, shownCodes)
                    }
                }
                item {
                    Block {
                        PasswordSection(resp, pw, pw2, act, env, removingPw)
                    }
                }
            }
        }
    }

    // The entered confirmation code is capped at 12 characters. Dismissing only clears gate.state.
    gate.state?.let { c ->
        ConfirmDialog(
            title = c.title,
            body = c.body,
            code = askCode,
            onCode = { askCode = it.take(12) },
            onDismiss = { gate.state = null },
            onConfirm = c.onConfirm,
        )
    }
    // Stays open until gate.codes is cleared by dismissing it.
    gate.codes?.let { codes ->
        RecoveryCodesDialog(
            codes = codes,
            onDismiss = { gate.codes = null },
            onLogout = onLogout,
        )
    }
}
