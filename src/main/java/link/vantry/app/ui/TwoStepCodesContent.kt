/*
 * Renders the two-step code card from a ProtectResp and picks one of three layouts: on (totp
 * true), mid-setup (setup present) or off. The card keeps no state of its own; the typed digits,
 * the requested prompt and the shown recovery codes all live in MutableState holders passed in by
 * the caller. Server work goes through call objects built from env and is run either by act or by
 * withCodes. withCodes also receives reload, the snackbar host and the code states.
 */
package link.vantry.app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.ProtectResp

/**
 * Every dependency is injected, so the card can be rebuilt on each composition without losing what
 * the user typed, because codeState survives outside it.
 */
internal class TwoStepCodesContent(
    private val resp: ProtectResp,
    private val context: Context,
    private val scope: CoroutineScope,
    private val gate: ConfirmGate,
    private val reload: () -> Unit,
    private val env: Env,
    private val act: (suspend () -> String) -> Unit,
    private val codeState: MutableState<String>,
    private val askCodeState: MutableState<String?>,
    private val snack: SnackbarHostState,
    private val shownCodesState: MutableState<Pair<String, List<String>>?>
) {
    /**
     * As an operator invoke, the card is drawn by calling the instance itself, and it re-reads
     * resp on every composition.
     */
    @Composable
    operator fun invoke() {
        // Header: name + On / Off / Setting up.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("2-step codes", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // totp is tested before setup, so a response with both set shows "On"; only setup
            // gives "Setting up", and neither gives "Off".
            Pill(
                if (resp.totp) "On" else if (resp.setup != null) "Setting up" else "Off",
                if (resp.totp) ok else if (resp.setup != null) warn else dim
            )
        }
        Spacer(Modifier.height(6.dp))
        // Copied to a local val so the null check in the when below smart-casts it, letting
        // setup.url, setup.qr and setup.secret be read without further null handling.
        val setup = resp.setup
        // The branch order matches the pill: once totp is true, any leftover setup data is
        // ignored.
        when {
            resp.totp -> {
                // The plural suffix depends on recoveryLeft, so 1 reads "1 recovery code left"
                // while 0 or 5 read "0 recovery codes" or "5 recovery codes".
                Text(
                    "Every sign-in asks for a 6-digit code from your authenticator app. " +
                        "${resp.recoveryLeft} recovery code${if (resp.recoveryLeft == 1) "" else "s"} " +
                        "left for if you lose your phone.",
                    color = muted
                )
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton({
                        // The field is cleared before a prompt is requested so digits from an
                        // earlier entry are not carried into it; the two buttons differ only in
                        // the string they put in askCodeState.
                        codeState.value = ""
                        askCodeState.value = "recovery"
                    }, Modifier.weight(1f)) {
                        Text(
                            "Use a recovery code",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    OutlinedButton({
                        codeState.value = ""
                        askCodeState.value = "disable"
                    }, Modifier.weight(1f)) {
                        Text(
                            "Turn off",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
            setup != null -> {
                // 1. Open in an authenticator app.
                Text(
                    "1. Add Vantry to an authenticator app (Google Authenticator, Microsoft " +
                        "Authenticator, Authy, 1Password, Bitwarden…).",
                    color = muted
                )
                Spacer(Modifier.height(10.dp))
                GradientButton(
                    "Add to my authenticator app",
                    {
                        // The setup URL is handed to whatever app handles it; if no installed app
                        // can, startActivity throws ActivityNotFoundException and the user gets a
                        // snackbar instead of a crash.
                        try {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(setup.url))
                            )
                        } catch (e: ActivityNotFoundException) {
                            // The snackbar is shown from a coroutine on scope because the click
                            // handler is not a suspend context.
                            scope.launch { ShowNoAuthenticatorSnackbar(snack)() }
                        }
                    },
                    Modifier.fillMaxWidth()
                )
                // When the server sent a QR, show it so the key can be
                // scanned from another device.
                Spacer(Modifier.height(12.dp))
                // With no QR in the response this whole block is skipped, leaving only the link
                // button and the typed key.
                setup.qr?.let { qr ->
                    Text(
                        "Or scan this from another device:",
                        color = dim,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(Modifier.height(6.dp))
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        QrCode(qr)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    "Or type this key:", color = dim,
                    style = MaterialTheme.typography.labelMedium
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        setup.secret,
                        Modifier.weight(1f),
                        fontFamily = FontFamily.Monospace
                    )
                    TextButton({
                        // The key is shown with its spaces but copied without them, so "ABCD EFGH"
                        // lands on the clipboard as "ABCDEFGH".
                        copyText(context, "Vantry 2-step key", setup.secret.replace(" ", ""))
                        scope.launch { ShowKeyCopiedSnackbar(snack)() }
                    }) { Text("Copy key") }
                }
                Spacer(Modifier.height(10.dp))
                // 2. Enter the code the app shows.
                Text("2. Enter the 6-digit code the app shows.", color = muted)
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    codeState.value,
                    onValueChange = {
                        codeState.value = it.filter(Char::isDigit).take(6)
                    },
                    Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.headlineSmall
                        .copy(fontFamily = FontFamily.Monospace),
                    label = { Text("6-digit code") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(Modifier.height(10.dp))
                // The final argument is true only when exactly six digits have been entered, which
                // is the only length the field filter allows for a complete code.
                GradientButton(
                    "Turn on",
                    {
                        // withCodes is handed codeState and shownCodesState along with the success
                        // message, and the enable call itself reads the typed code from codeState.
                        withCodes(
                            scope, gate, reload, snack, codeState, shownCodesState,
                            "2-step codes are on"
                        ) { EnableTotpCall(env, codeState)() }
                    },
                    Modifier.fillMaxWidth(),
                    codeState.value.length == 6
                )
                // Cancelling needs no code, so it runs through act rather than withCodes and
                // leaves the setup data to the server.
                TextButton({ act { CancelTotpCall(env)() } }) {
                    Text("Lost your phone?")
                }
            }
            else -> {
                Text(
                    "A code from an app on your phone, needed at every sign-in. Even someone " +
                        "with your Discord login can’t get in without your phone. It also lets you " +
                        "confirm risky changes right here in the app.",
                    color = muted
                )
                Spacer(Modifier.height(10.dp))
                GradientButton(
                    "Set up 2-step codes",
                    { codeState.value = ""; act { StartTotpCall(env)() } },
                    Modifier.fillMaxWidth()
                )
            }
        }
    }
}
