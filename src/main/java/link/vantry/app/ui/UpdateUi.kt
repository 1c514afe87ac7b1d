package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import link.vantry.app.ApiError
import link.vantry.app.LatestApk
import link.vantry.app.Updater
import java.util.concurrent.CancellationException

/** The update state, shared down the tree. Defaults to an empty one when nothing is provided. */
val LocalUpdate = staticCompositionLocalOf { UpdateState() }

/** Check for an update once on launch, and pop the prompt when there is one. */
@Composable
fun UpdatePrompt(state: UpdateState) {
    // The check runs once, when this prompt first enters composition. Leaving composition cancels
    // it.
    val env = LocalEnv.current
    // Dismissing is remembered for the session, not persisted: a missed prompt comes back
    // next launch, and a "mandatory" one never gets dismissed at all.
    var dismissed by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        try {
            val u = env.api.update()
            // latest stays null when no update is available, so the dialog and card render
            // nothing.
            state.latest = u.latest.takeIf { u.available }
            state.required = u.required
        } catch (e: CancellationException) {
            // Rethrown so leaving composition really stops the check. Otherwise the catch-all
            // below would swallow it and go on to set checked.
            throw e
        } catch (_: Exception) {
            // No network, or the server is briefly down: leave the state as it is.
        }
        // Set after success and failure alike, so checked means the launch check has ended, not
        // that it reached the server.
        state.checked = true
    }

    val latest = state.latest ?: return
    // A required update ignores an earlier dismissal and shows again.
    if (dismissed && !state.required) return

    AlertDialog(
        onDismissRequest = { if (!state.required) dismissed = true },
        containerColor = panel,
        title = {
            Text(if (state.required) "Update needed" else "Vantry ${latest.versionName} is here")
        },
        text = { UpdateBody(state, latest) },
        confirmButton = { UpdateButton(state, latest) },
        // Mandatory updates have no way out but installing.
        dismissButton = {
            if (!state.required && state.progress < 0) {
                TextButton(onClick = { dismissed = true }) { Text("Later") }
            }
        },
    )
}

@Composable
private fun UpdateBody(state: UpdateState, apk: LatestApk) {
    Column {
        if (state.required) {
            Text(
                "This version of the app is too old to keep working. Update to carry on.",
                color = warn,
            )
        }
        // Plain text. The notes come off the server and are rendered verbatim.
        if (apk.notes.isNotBlank()) {
            Text(apk.notes, color = muted, maxLines = 12, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text("A new version of the app is ready.", color = muted)
        }
        Spacer(Modifier.height(8.dp))
        // The size is in bytes; 1_048_576 bytes make one MB, so 15_728_640 shows as "15.0 MB".
        Text(
            "3.6.0 → ${apk.versionName} · ${"%.1f".format(apk.size / 1_048_576.0)} MB",
            color = dim,
            style = MaterialTheme.typography.labelSmall,
        )
        // progress doubles as the busy flag: -1 is idle, anything from 0 up is a download in
        // flight.
        if (state.progress >= 0) {
            Spacer(Modifier.height(10.dp))
            // Determinate, so a stuck download shows as stuck.
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)),
                color = accent,
                trackColor = panel2,
            )
        }
        state.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = danger, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The dialog, card and version row share one UpdateState. A download started from any of them
 * shows progress and disables the button in all three.
 */
@Composable
private fun UpdateButton(state: UpdateState, apk: LatestApk) {
    val env = LocalEnv.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept for as long as this call site is composed, and built on the application context so it
    // isn't tied to the activity.
    val updater = remember { Updater(context.applicationContext, env.api.base) }
    val busy = state.progress >= 0

    TextButton(
        enabled = !busy,
        onClick = {
            state.error = null
            state.progress = 0f
            scope.launch {
                try {
                    val file = updater.download(apk) { state.progress = it }
                    // Reset before installing so the button and the Later choice come back if the
                    // installer is left without installing.
                    state.progress = -1f
                    // Hand off to the system installer.
                    updater.install(file)
                } catch (e: CancellationException) {
                    // Cancellation (the dialog closed mid-download) must propagate, not turn into an
                    // error message; progress goes back to idle so the card and version row can retry.
                    state.progress = -1f
                    throw e
                } catch (e: ApiError) {
                    // Every failure resets progress to -1, which re-enables the button for a
                    // retry.
                    state.progress = -1f
                    state.error = e.message
                } catch (_: Exception) {
                    state.progress = -1f
                    state.error = "The update couldn’t be installed. You can also get it from downloads.example/app.apk."
                }
            }
        },
    ) {
        // progress is a fraction, and toInt truncates: 0.427 shows as "Downloading 42%".
        Text(
            if (busy) "Downloading ${(state.progress * 100).toInt()}%" else "Update now",
            fontWeight = FontWeight.Bold,
        )
    }
}

/** The same offer as a card. Renders nothing when there isn't one. */
@Composable
fun UpdateCard(state: UpdateState) {
    val latest = state.latest ?: return
    Hero {
        Text(
            "UPDATE READY",
            style = MaterialTheme.typography.labelMedium,
            color = Color.White.copy(alpha = 0.8f),
            fontWeight = FontWeight.Bold,
        )
        Text(
            "Vantry ${latest.versionName}",
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White,
        )
        if (latest.notes.isNotBlank()) {
            // The notes are known to be non-blank here, so this finds the first line with text on
            // it.
            Text(
                latest.notes.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty(),
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 2,
            )
        }
        Spacer(Modifier.height(10.dp))
        // White pill behind the button.
        Row(
            modifier =
                Modifier.clip(RoundedCornerShape(999.dp)).background(Color.White).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UpdateButton(state, latest)
        }
        if (state.progress >= 0) {
            Spacer(Modifier.height(10.dp))
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)),
                color = Color.White,
                trackColor = Color.White.copy(alpha = 0.25f),
            )
        }
        state.error?.let {
            Text(it, color = Color.White, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp))
        }
    }
}

/** The version row: the current version, and an update button when one's waiting. */
@Composable
fun VersionRow(state: UpdateState) {
    Block {
        Text("App version", fontWeight = FontWeight.Bold)
        val latest = state.latest
        Text(
            when {
                latest != null -> "3.6.0 · ${latest.versionName} is ready"
                state.checked -> "3.6.0 · up to date"
                else -> "3.6.0"
            },
            color = if (latest != null) warn else muted,
            style = MaterialTheme.typography.bodySmall,
        )
        if (latest != null) {
            Spacer(Modifier.height(4.dp))
            UpdateButton(state, latest)
        }
    }
}
