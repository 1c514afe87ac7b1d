/*
 * Builds the sign-in protection screen: it loads the protection state through rememberLoad, lays
 * it out as a pull-to-refresh list of tiles, and hosts the dialogs those tiles open. The password
 * tile and the passkey rows call no removal endpoint themselves. They set removingPw or
 * removingKey, and the matching dialog below makes the call through act once confirmed. The 2-step
 * section gets askCode and shownCodes, so its requests surface as the code dialog or CodesDialog
 * here. withCodes runs calls that return single-use codes, puts them in shownCodes and reloads.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import link.vantry.app.ApiError
import link.vantry.app.CodesResp
import link.vantry.app.ProtectKey

/**
 * Settings → Sign-in protection: an optional sign-in password, passkeys and
 * 2-step codes with single-use recovery codes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProtectScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val context = LocalContext.current
    // The confirm gate is passed on to withCodes and the 2-step section, which run their calls
    // through it.
    val gate = LocalConfirm.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // load exposes data, loading and error. reload starts loading again and is also given to act,
    // withCodes, the 2-step section and pull-to-refresh.
    val (load, reload) = rememberLoad("protect") { env.api.protect() }
    val act = rememberAct(snack, reload)

    // The 6-digit code and the shown codes are states the 2-step section (TwoStepCodesContent) and
    // withCodes share with this screen.
    val code = remember { mutableStateOf("") }
    val pw = remember { mutableStateOf("") }
    val pw2 = remember { mutableStateOf("") }
    // Holds a dialog title paired with the codes to show. null keeps CodesDialog closed, and
    // dismissing it sets null again, so the codes live only here until then.
    val shownCodes = remember { mutableStateOf<Pair<String, List<String>>?>(null) }
    // Any value other than "disable" is treated as "recovery" by the dialog text, label and call
    // below; null means no dialog is open.
    val askCode = remember { mutableStateOf<String?>(null) } // "disable" | "recovery"
    // Set by PasswordSection's Remove button; while true, the remove-password dialog is shown.
    val removingPw = remember { mutableStateOf(false) }
    // The passkey awaiting removal confirmation, or null when no passkey dialog is open.
    val removingKey = remember { mutableStateOf<ProtectKey?>(null) }

    Screen(title = "Sign-in protection", onBack = onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val p = load.data
            when {
                // The spinner shows only while nothing has loaded yet. Once data exists, a later
                // refresh keeps the list on screen and signals progress through the pull indicator
                // bound to load.loading.
                p == null && load.loading -> Loading()
                // Loading ended without data. Problem shows the error text, or an empty string if
                // there is none, and offers reload to retry.
                p == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item { with(ProtectHeroItem(p)) { invoke() } }
                        item { with(ProtectStatsItem(p)) { invoke() } }
                        // ── Password tile ──
                        item {
                            Block {
                                PasswordSection(p, pw, pw2, act, env, removingPw)
                            }
                        }
                        // ── Passkeys ──
                        if (p.passkeys.isNotEmpty()) {
                            // The passkey card is added only when at least one passkey exists.
                            // With none, the password tile is followed directly by the 2-step
                            // tile.
                            item {
                                Card(
                                    colors = CardDefaults.cardColors(containerColor = panel),
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                        SettingGroupLabel("Passkeys")
                                        // fmtDate turns a missing timestamp into "never", so a
                                        // passkey that was never used reads "last used never".
                                        p.passkeys.forEachIndexed { i, k ->
                                            SettingsRow(
                                                title = k.name,
                                                subtitle = "added ${fmtDate(k.createdAt)} · last used ${fmtDate(k.lastUsedAt)}",
                                            ) {
                                                // This stores the key so the confirm dialog can show
                                                // its name and then remove it by id.
                                                IconButton(onClick = { removingKey.value = k }) { Icon(Icons.Outlined.Delete, "Remove") }
                                            }
                                            // k.synced picks which of the two availability labels
                                            // appears under each passkey row.
                                            Text(
                                                if (k.synced) "synced between your devices" else "this device only", color = muted, modifier = Modifier.padding(16.dp),
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // ── 2-step codes ──
                        item {
                            Block {
                                // The section receives the same code, askCode and shownCodes
                                // states as the dialogs below, so a value it writes there opens
                                // the matching dialog on this screen. The trailing () invokes what
                                // TwoStepCodesContent returns.
                                TwoStepCodesContent(p, context, scope, gate, reload, env, act, code, askCode, snack, shownCodes)()
                            }
                        }
                    }
                }
            }
        }
    }

    // ── code dialogs ───────────────────────────────────────────────────────
    askCode.value?.let { what ->
        AlertDialog(
            onDismissRequest = { askCode.value = null },
            title = { Text(if (what == "disable") "Turn off 2-step codes?" else "Make new recovery codes?") },
            text = {
                Column {
                    // Any askCode value other than "disable" gets the regenerate wording. There,
                    // only an app code is asked for, and the warning notes that the old recovery
                    // codes stop working.
                    Text(if (what == "disable") "Enter a code from your app, or a recovery code." else "Your old recovery codes stop working. Enter a code from your app to confirm.", color = muted)
                    Spacer(Modifier.height(10.dp))
                    // The entry keeps at most 20 characters, and the confirm button stays disabled
                    // while it is blank. Confirming closes the dialog before the call starts. The
                    // call reads code.value when it runs, which still works because withCodes
                    // clears code only after a success.
                    OutlinedTextField(
                        value = code.value, onValueChange = { code.value = it.take(20) },
                        label = { Text(if (what == "disable") "6-digit code or recovery code" else "6-digit code") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = code.value.isNotBlank(),
                    onClick = {
                        askCode.value = null
                        if (what == "disable") act { env.api.totpDisable(code.value) }
                        else withCodes(scope, gate, reload, snack, code, shownCodes, "New recovery codes") { env.api.newRecoveryCodes(code.value) }
                    },
                ) { Text(if (what == "disable") "Turn off" else "Make new codes") }
            },
            dismissButton = { TextButton(onClick = { askCode.value = null }) { Text("Cancel") } },
            containerColor = panel,
        )
    }

    // ── removing the password ──────────────────────────────────────────────
    if (removingPw.value) {
        // The text checks load.data?.totp: when 2-step codes are on, it names the 2-step code as
        // still required after removal. Confirming hides the dialog before act runs
        // removePassword.
        AlertDialog(
            onDismissRequest = { removingPw.value = false },
            title = { Text("Remove your password?") },
            text = { Text("Signing in will only need Discord${if (load.data?.totp == true) " and your 2-step code" else ""}.", color = muted) },
            confirmButton = {
                TextButton(onClick = {
                    removingPw.value = false
                    act { env.api.removePassword() }
                }) { Text("Remove") }
            },
            dismissButton = { TextButton(onClick = { removingPw.value = false }) { Text("Cancel") } },
            containerColor = panel,
        )
    }

    // ── removing a passkey ────────────────────────────────────────────────
    removingKey.value?.let { k ->
        AlertDialog(
            onDismissRequest = { removingKey.value = null },
            title = { Text("Remove “${k.name}”?") },
            text = { Text("You won’t be able to sign in with it any more.", color = muted) },
            confirmButton = {
                TextButton(onClick = {
                    removingKey.value = null
                    act { env.api.removePasskey(k.id) }
                }) { Text("Remove") }
            },
            dismissButton = { TextButton(onClick = { removingKey.value = null }) { Text("Cancel") } },
            containerColor = panel,
        )
    }

    // ── single-use codes shown after turning on 2-step or regenerating ─────
    shownCodes.value?.let { (title, codes) ->
        CodesDialog(title, codes) { shownCodes.value = null }
    }
}

/** Run a call through the confirm gate; show the single-use codes it returns. */
internal fun withCodes(
    scope: CoroutineScope, gate: ConfirmGate, reload: () -> Unit, snack: SnackbarHostState,
    code: MutableState<String>, shownCodes: MutableState<Pair<String, List<String>>?>,
    title: String, call: suspend () -> CodesResp,
) {
    // The work runs on the caller's coroutine scope, so the caller returns at once and results
    // arrive later through the states and the snackbar.
    scope.launch {
        try {
            // The code below runs only if withConfirm returns a response from the gated call.
            val r = withConfirm(gate, call)
            // The typed code is cleared only on success, so a failed attempt leaves it in place to
            // correct.
            code.value = ""
            // shownCodes is set before reload, so the codes dialog opens at once with the title
            // the caller chose and does not wait for the refreshed data.
            shownCodes.value = title to r.codes
            reload()
        } catch (e: ApiError) {
            // Only ApiError is caught here. Its message is shown, with a generic line when the
            // message is null, and code and shownCodes stay unchanged. Other exceptions are not
            // caught in this block.
            snack.showSnackbar(e.message ?: "That didn’t work.")
        }
    }
}

@Composable
private fun SettingGroupLabel(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium)
}

/** A title over a muted subtitle, with the trailing content at the row's end. */
@Composable
private fun SettingsRow(title: String, subtitle: String, trailing: @Composable () -> Unit) {
    // weight(1f) gives the text column the remaining width, so a long title or subtitle wraps
    // inside it instead of pushing the trailing content out of the row.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        trailing()
    }
}

/** The date part of an ISO timestamp, or "never". */
private fun fmtDate(iso: String?): String = iso?.take(10) ?: "never"
