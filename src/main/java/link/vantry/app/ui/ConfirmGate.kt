package link.vantry.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CompletableDeferred

/** Holds at most one pending confirmation. A new request resolves the previous
 *  one as a decline before waiting for its own answer. */
class ConfirmGate {
    /**
     * Observed by the UI. Completing it from outside answers the caller suspended in ask.
     */
    var pending by mutableStateOf<CompletableDeferred<Boolean>?>(null)
    suspend fun ask(): Boolean {
        pending?.complete(false)
        val d = CompletableDeferred<Boolean>()
        pending = d
        // Clear only our own deferred, so a newer ask's pending request is kept.
        try { return d.await() } finally { if (pending === d) pending = null }
    }
}
