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
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import link.vantry.app.ApiError
import link.vantry.app.CodesResp
import link.vantry.app.ProtectKey

/**
 * Settings → Sign-in protection: an optional sign-in password, SSH keys and
 * 2-step codes with single-use recovery codes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProtectScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val context = LocalContext.current
    val gate = LocalConfirm.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // load carries data, loading and error. reload re-runs env.api.protect(), and act refreshes
    // through it after each change.
    val (load, reload) = rememberLoad("protect") { env.api.protect() }
    val act = rememberAct(snack, reload)

    var code by remember { mutableStateOf("") }
    var pw by remember { mutableStateOf("") }
    var pw2 by remember { mutableStateOf("") }
    // Holds the dialog title and the single-use codes from the last setup or regen; null hides the
    // dialog.
    var shownCodes by remember { mutableStateOf<Pair<String, List<String>>?>(null) }
    // Any value other than "disable" is treated as "regen" by the dialog text, label and call
    // below; null means no dialog is open.
    val askCode = remember { mutableStateOf<String?>(null) } // "disable" | "regen"
    val removingPw = remember { mutableStateOf(false) }
    val removingKey = remember { mutableStateOf<ProtectKey?>(null) }

    /** Run a call through the confirm gate; show the single-use codes it returns. */
    fun withCodes(title: String, call: suspend () -> CodesResp) {
        scope.launch {
            try {
                // The confirm gate wraps the call; only a successful result gets past this line.
                // The typed code is cleared only on success, so a failed attempt leaves it in
                // place for a retry.
                val r = withConfirm(gate, call)
                code = ""
                // The returned codes live only in this state; the dialog below shows them until it
                // is dismissed, and reload() refreshes the tiles underneath.
                shownCodes = title to r.codes
                reload()
            } catch (e: ApiError) {
                snack.showSnackbar(e.message ?: "That didn’t work.")
            }
        }
    }

    Screen(title = "Sign-in protection", onBack = onBack, snackbar = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val p = load.data
            // Without data, a load in progress shows a spinner and a failure shows Problem with a
            // retry. Once data exists, later reloads keep it on screen under pull-to-refresh.
            when {
                p == null && load.loading -> Loading()
                p == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // ── Password tile ──
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = panel),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            SettingGroupLabel("Password")
                            Text(
                                if (p.password) "A sign-in password is set. Copy yours where you can see it now."
                                else "No sign-in password is set.",
                                color = muted,
                            )
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                OutlinedTextField(
                                    value = pw, onValueChange = { pw = it }, singleLine = true,
                                    visualTransformation = PasswordVisualTransformation(),
                                    placeholder = { Text(if (p.password) "New password" else "Password") },
                                    modifier = Modifier.weight(1f),
                                )
                                // With the field empty, this copies p.exampleKey instead of the
                                // typed password.
                                IconButton(onClick = { scope.launch { clipboard.copy(context, pw.ifEmpty { p.exampleKey }, "R15 key") } }) { Icon(Icons.Outlined.ContentCopy, "Copy") }
                                // This fills only the first field; the confirm field still has to
                                // be typed to match before saving.
                                IconButton(onClick = { pw = p.exampleKey }) { Icon(Icons.Outlined.Refresh, "Generate") }
                            }
                            // The confirm field and save button appear only once something is
                            // typed.
                            if (pw.isNotEmpty()) {
                                OutlinedTextField(
                                    value = pw2, onValueChange = { pw2 = it }, singleLine = true,
                                    visualTransformation = PasswordVisualTransformation(),
                                    label = { Text("Confirm password") }, modifier = Modifier.fillMaxWidth(),
                                )
                                PrimaryButton(
                                    onClick = {
                                        when {
                                            // On a mismatch only a snackbar is shown and nothing
                                            // is sent.
                                            pw != pw2 -> scope.launch { snack.showSnackbar("The passwords don’t match") }
                                            else -> act { env.api.setPassword(pw) }
                                        }
                                    },
                                ) { Text(if (p.password) "Save new password" else "Set password") }
                            }
                            if (p.password) {
                                SubtleButton(onClick = { removingPw.value = true }) { Text("Remove password") }
                            }
                                }
                            }
                        }
                        // ── SSH keys ──
                        if (p.keys.isNotEmpty()) {
                            item {
                                Card(
                                    colors = CardDefaults.cardColors(containerColor = panel),
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                        SettingGroupLabel("SSH keys")
                                        p.keys.forEachIndexed { i, k ->
                                            SettingsRow(
                                                title = k.name,
                                                subtitle = "added ${fmtDate(k.when_)} · last used ${fmtDate(k.lastUsed)}",
                                            ) {
                                                // This stores the key so the confirm dialog can show
                                                // its name and then remove it by fingerprint.
                                                IconButton(onClick = { removingKey.value = k }) { Icon(Icons.Outlined.Delete, "Remove") }
                                            }
                                            if (i < p.keys.lastIndex) Text(
                                                "from ${k.lastIp}", color = muted, modifier = Modifier.padding(16.dp),
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // ── 2-step codes ──
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = panel),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            SettingGroupLabel("2-step codes")
                            // The setup path is offered only while 2-step is off. Once it is on,
                            // only regen and disable are reachable, and both go through the code
                            // dialog.
                            if (!p.totp) {
                                Text("Add 6-digit codes from an authenticator app as a second step to every sign-in and request approval.", color = muted)
                                PrimaryButton(
                                    onClick = { withCodes("Recovery codes") { env.api.totpSetup(pw.ifEmpty { null }, code.ifEmpty { null }) } },
                                ) { Text("Turn on 2-step codes") }
                            } else {
                                Text("On. You’ll enter a code every time you sign in.", color = muted)
                                SubtleButton(onClick = { askCode.value = "regen" }) { Text("Make new recovery codes…") }
                                DangerButton(onClick = { askCode.value = "disable" }) { Text("Turn off 2-step codes…") }
                            }
                                }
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
                    Text(if (what == "disable") "Enter a code from your app, or a recovery code." else "Your old recovery codes stop working. Enter a code from your app to confirm.", color = muted)
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = code, onValueChange = { code = it.take(20) },
                        label = { Text(if (what == "disable") "6-digit code or recovery code" else "6-digit code") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = code.isNotBlank(),
                    onClick = {
                        askCode.value = null
                        if (what == "disable") act { env.api.totpDisable(code) }
                        else withCodes("New recovery codes") { env.api.totpRegen(code) }
                    },
                ) { Text(if (what == "disable") "Turn off" else "Make new codes") }
            },
            dismissButton = { TextButton(onClick = { askCode.value = null }) { Text("Cancel") } },
            containerColor = panel,
        )
    }

    // ── removing the password ──────────────────────────────────────────────
    if (removingPw.value) {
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

    // ── removing an SSH key ────────────────────────────────────────────────
    removingKey.value?.let { k ->
        AlertDialog(
            onDismissRequest = { removingKey.value = null },
            title = { Text("Remove “${k.name}”?") },
            text = { Text("Its owner will be signed out of any ssh sessions.", color = muted) },
            confirmButton = {
                TextButton(onClick = {
                    removingKey.value = null
                    act { env.api.removeKey(k.fingerprint) }
                }) { Text("Remove") }
            },
            dismissButton = { TextButton(onClick = { removingKey.value = null }) { Text("Cancel") } },
            containerColor = panel,
        )
    }

    // ── single-use codes shown after turning on 2-step or regenerating ─────
    shownCodes?.let { (title, codes) ->
        CodesDialog(title, codes) { shownCodes = null }
    }
}
