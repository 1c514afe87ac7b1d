package link.vantry.app.ui

import android.text.format.DateUtils
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch
import link.vantry.app.ApiError

// Shared by the screens of several areas.

/**
 * Turns an ISO timestamp into relative text such as "5 minutes ago". It returns "" when iso is
 * null or does not parse, and never returns null.
 */
internal fun ago(iso: String?): String {
    // A new formatter is built on every call. Only the exact shape with milliseconds and a literal
    // Z is accepted, and it is read as UTC. A value without milliseconds or with an offset fails
    // to parse.
    val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // runCatching turns a parse failure into null. That null and a null iso both hit the elvis and
    // yield "".
    val t = runCatching { iso?.let { f.parse(it)?.time } }.getOrNull() ?: return ""
    // With minute resolution, spans under a minute are shown in minutes, not seconds.
    return DateUtils.getRelativeTimeSpanString(t, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

// Runs one action at a time; further calls are ignored until the running one finishes.
@Composable
internal fun rememberAct(snack: SnackbarHostState, after: () -> Unit): (suspend () -> String?) -> Unit {
    // The scope belongs to this composition, so leaving the screen cancels a running action. The
    // finally block still clears busy when that happens.
    val scope = rememberCoroutineScope()
    val gate = LocalConfirm.current
    // busy is remembered apart from the returned lambda. A rebuilt lambda, after one of the
    // remember keys changes, still shares the same gate.
    val busy = remember { mutableStateOf(false) }
    return remember(scope, snack, gate, after) {
        block@{ block: suspend () -> String? ->
            if (busy.value) return@block
            // This is set synchronously, before launching, so a second tap in the same frame is
            // already ignored.
            busy.value = true
            scope.launch {
                try {
                    // When the server asks for a confirmation, the gate's dialog asks and the block
                    // runs once more; a declined confirmation ends in the server's error below.
                    val message = withConfirm(gate, block)
                    // after runs whether or not the block returned a message. If block throws,
                    // after is skipped and the error shows instead, and busy is still cleared.
                    after()
                    // showSnackbar suspends until the snackbar is dismissed or times out. busy
                    // stays true for that time, so taps are ignored while the message is visible.
                    if (message != null) snack.showSnackbar(message)
                } catch (e: ApiError) {
                    snack.showSnackbar(e.message ?: "That didn’t work.")
                } finally {
                    busy.value = false
                }
            }
        }
    }
}
