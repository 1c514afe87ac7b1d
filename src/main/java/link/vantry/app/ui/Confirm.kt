/*
 * Shows the dialogs and helpers for sensitive account actions: a confirm-it's-you prompt, card
 * checkout, clipboard copy, QR drawing and recovery-code display. withConfirm runs an action and,
 * when an ApiError says confirmation is needed, waits on gate.ask() before trying once more.
 * ConfirmHost draws the prompt while the gate has a pending request, and completes that request
 * with true or false. rememberCheckout turns a Checkout into a payment sheet and reports the
 * outcome through one done callback. QrCode and CodesDialog render data handed to them and keep no
 * state of their own.
 */
package link.vantry.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import kotlinx.coroutines.launch
import link.vantry.app.ApiError
import link.vantry.app.Checkout
import link.vantry.app.QrGrid

// CONFIRM GATE

val LocalConfirm = staticCompositionLocalOf { ConfirmGate() }

/** Runs an action, asking the user to confirm when the server requires it. Cancelling re-throws the error. */
suspend fun <T> withConfirm(gate: ConfirmGate, block: suspend () -> T): T = try {
    // First attempt. Only an ApiError is caught here; any other exception passes straight through.
    block()
} catch (e: ApiError) {
    // The action is retried at most once. If the retry fails, its error propagates without asking
    // again. If the user declines, or the error has no confirm flag, the original error is
    // rethrown.
    if (e.confirm && gate.ask()) block() else throw e
}

@Composable
fun ConfirmHost(gate: ConfirmGate) {
    // While the gate has no pending request, nothing is composed. A new request shows the dialog.
    val pending = gate.pending ?: return
    val env = LocalEnv.current
    val scope = rememberCoroutineScope()
    // All four states are keyed on pending, so each new request starts fresh. It begins in
    // "loading", with an empty field, no error and not busy.
    val how = remember(pending) { mutableStateOf<String?>("loading") }
    val value = remember(pending) { mutableStateOf("") }
    val error = remember(pending) { mutableStateOf<String?>(null) }
    val busy = remember(pending) { mutableStateOf(false) }

    // Asks the server how to confirm. If that fails, how becomes null, so the dialog shows the
    // no-method text and no input field.
    LaunchedEffect(pending) {
        try { how.value = env.api.protect().confirmWith } catch (e: ApiError) { error.value = e.message; how.value = null }
    }

    // Tapping outside counts as Cancel, but is ignored while a confirm call is running.
    AlertDialog(
        onDismissRequest = { if (!busy.value) pending.complete(false) },
        confirmButton = {
            if (how.value == "code" || how.value == "password") TextButton(
                enabled = !busy.value && value.value.isNotBlank(),
                onClick = {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        // Button text is only the visible part; the request completes with true
                        // only after the server accepts the value.
                        try {
                            // The field holds a code or a password, as the server asked for.
                            val v = value.value.trim()
                            // takeIf fills exactly one slot. With how = "code" the call is
                            // confirm(v, null); with "password" it is confirm(null, v).
                            env.api.confirm(v.takeIf { how.value == "code" }, v.takeIf { how.value == "password" })
                            pending.complete(true)
                        } catch (e: ApiError) {
                            // On rejection the dialog stays open: the button is enabled again, the
                            // field is cleared for a fresh try and the server's message is shown.
                            busy.value = false
                            value.value = ""
                            error.value = e.message
                        }
                    }
                },
            ) { Text("Confirm") }
        },
        dismissButton = { TextButton(enabled = !busy.value, onClick = { pending.complete(false) }) { Text("Cancel") } },
        title = { Text("Confirm it's you") },
        text = {
            Column {
                // Any value other than code, password or loading, including null after a failed
                // lookup, falls to the last text.
                Text(
                    when (how.value) {
                        "code" -> "Enter the 6-digit code from your authenticator app. This lasts 15 minutes."
                        "password" -> "Enter your Vantry password. This lasts 15 minutes."
                        "loading" -> "One moment…"
                        else -> "Your account has no 2-step codes or password to confirm with. Sign out of the app and back in, then try again. (Turning on 2-step codes lets you confirm right here.)"
                    },
                    color = muted,
                )
                // The field appears only for the two methods the server can check, matching when
                // the Confirm button is shown.
                if (how.value == "code" || how.value == "password") {
                    Spacer(Modifier.height(12.dp))
                    // Input is capped at 200 characters. Codes get a monospace style and a number
                    // keyboard, and passwords are masked.
                    OutlinedTextField(
                        value = value.value,
                        onValueChange = { value.value = it.take(200) },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = if (how.value == "code") MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace) else MaterialTheme.typography.bodyLarge,
                        label = { Text(if (how.value == "code") "Code" else "Password") },
                        singleLine = true,
                        visualTransformation = if (how.value == "password") PasswordVisualTransformation() else VisualTransformation.None,
                        keyboardOptions = KeyboardOptions(keyboardType = if (how.value == "code") KeyboardType.Number else KeyboardType.Password),
                    )
                }
                // The error appears under the field, whether it came from the method lookup or
                // from a rejected confirm.
                error.value?.let { Spacer(Modifier.height(8.dp)); Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
            }
        },
        containerColor = panel,
    )
}

/**
 * The returned function starts a card payment. done receives an ok flag and a message for the
 * user, both for setup gaps and for sheet results.
 */
@Composable
fun rememberCheckout(done: (ok: Boolean, message: String) -> Unit): (Checkout) -> Unit {
    val context = LocalContext.current
    // The result callback is rebuilt only when done changes. Completed maps to ok = true; Canceled
    // and Failed map to false, and Failed prefers the error's own message.
    val callback = remember(done) {
        PaymentSheetResultCallback { r ->
            when (r) {
                is PaymentSheetResult.Completed -> done(true, "Payment received. It switches on within a few seconds; pull down to refresh.")
                is PaymentSheetResult.Canceled -> done(false, "Cancelled. Nothing was charged.")
                is PaymentSheetResult.Failed -> done(false, r.error.localizedMessage ?: "That payment didn’t go through. Nothing was charged.")
            }
        }
    }
    // The payment sheet must be created during composition; the launcher below only presents it
    // later.
    val sheet = rememberPaymentSheet(callback)
    // Rebuilt when the context, callback or sheet changes, so a stale sheet is never presented.
    return remember(context, done, sheet) {
        { c: Checkout ->
            val key = c.publishableKey; val secret = c.clientSecret
            // A missing or blank key or client secret fails at once through done, without opening
            // the sheet.
            if (key.isNullOrBlank() || secret.isNullOrBlank()) done(false, "Card payments aren’t set up yet.")
            else {
                // The publishable key is set globally on the application context before each
                // presentation, so the sheet uses this checkout's key.
                PaymentConfiguration.init(context.applicationContext, key)
                // A blank merchant name falls back to "Vantry".
                sheet.presentWithPaymentIntent(secret, PaymentSheet.Configuration(merchantDisplayName = c.merchant.ifBlank { "Vantry" }))
            }
        }
    }
}

/**
 * Replaces the clipboard with plain text. label is the clip's description, not part of the copied
 * text.
 */
fun copyText(context: Context, label: String, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText(label, text))
}

/** Draws a QR grid of '1'/'0' cells on a white rounded card. */
@Composable
fun QrCode(qr: QrGrid, size: Dp = 210.dp) {
    // bits is read row by row, cell (r, c) at index r * size + c, so it needs at least size²
    // characters; extra ones are ignored.
    if (qr.size <= 0 || qr.bits.length < qr.size * qr.size) return   // malformed payload: render nothing rather than crash
    Box(
        Modifier.size(size).clip(RoundedCornerShape(16.dp)).background(Color.White).padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Height is the card size less the 12 dp padding on each side. At the default 210 dp, the
        // canvas is 186 dp tall.
        Canvas(Modifier.fillMaxWidth().height(size - 24.dp)) {
            // Cells are square and sized by the shorter side. With a 186 dp canvas and 21 modules,
            // each cell is about 8.86 dp.
            val cell = this.size.minDimension / qr.size
            for (r in 0 until qr.size) for (c in 0 until qr.size) {
                // Only '1' cells are drawn, in black, leaving the white card as background. The
                // extra half pixel overlaps neighbouring cells so fractional sizes leave no gaps.
                if (qr.bits[r * qr.size + c] == '1') drawRect(Color.Black, topLeft = Offset(c * cell, r * cell), size = Size(cell + 0.5f, cell + 0.5f))
            }
        }
    }
}

/** Shows newly issued recovery codes, with a button to copy them. */
@Composable
fun CodesDialog(title: String, codes: List<String>, onDone: () -> Unit) {
    // The context is captured for the Copy button's clipboard access.
    val context = LocalContext.current
    // onDismissRequest does nothing, so tapping outside or pressing back cannot close it; only
    // Done calls onDone.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = { TextButton(onClick = onDone) { Text("Done") } },
        dismissButton = { TextButton(onClick = { copyText(context, "Vantry recovery codes", codes.joinToString("\n")) }) { Text("Copy") } },
        title = { Text(title) },
        containerColor = panel,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Nothing here stores the codes, so once closed they can only be recovered from
                // whatever the user copied.
                Text("Save these recovery codes somewhere safe, like a password manager. Each one works once if you lose your phone. This is the only time they’re shown.", color = muted, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(4.dp))
                // Codes are laid out two per row. An odd count leaves a last row with one code,
                // which its weight stretches across the full width.
                codes.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        pair.forEach { code ->
                            Text(code, modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(panel2).padding(vertical = 8.dp), fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center)
                        }
                    }
                }
            }
        },
    )
}
