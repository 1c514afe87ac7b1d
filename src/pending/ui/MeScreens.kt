package link.vantry.app.ui

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** A "me" page: data for [route] is loaded with [fetch] and flattened into a lazy list by [body].
 *  Pull-to-refresh triggers the same reload. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> MePage(
    title: String,
    onBack: () -> Unit,
    route: String,
    fetch: suspend () -> T,
    snackbar: SnackbarHostState? = null,
    body: LazyListScope.(data: T, reload: () -> Unit) -> Unit,
) {
    val (l, reload) = rememberLoad(route) { fetch() }
    Screen(title, onBack, snackbar = { snackbar?.let { SnackbarHost(it) } }) { pad ->
        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {
            val data = l.data
            when {
                // The spinner shows only before the first data arrives. Later reloads keep the
                // list and show the pull indicator instead.
                data == null && l.loading -> Loading()
                // A failure before any data offers a retry. A missing message shows as empty text.
                data == null -> Problem(l.error ?: "", reload)
                else -> PullToRefreshBox(l.loading, reload) {
                    LazyColumn { body(data, reload) }
                }
            }
        }
    }
}

@Composable
fun RemindersScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snackbar = remember { SnackbarHostState() }
    // the page body hands back its reload; this forwards to it
    val reloadRef = remember { arrayOf<() -> Unit>({}) }
    // Reads reloadRef[0] on each call, so the act built below reaches the page's current reload
    // even though that is only assigned once the body runs. Until then it does nothing.
    val reload = remember(reloadRef) { { reloadRef[0]() } }
    val act = rememberAct(snackbar, reload)

    // input state lives here so it survives reloads
    val query = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("1h") }

    MePage("Reminders", onBack, "reminders", fetch = { env.api.reminders() },
        snackbar = snackbar) { d, doReload ->
        reloadRef[0] = doReload
        item { RemindersInput(act, env, query.value, { query.value = it }, duration.value, { duration.value = it }) }
        item { RemindersHeader(d) }
        if (d.active.isEmpty()) item { EmptyActiveReminders() }
        // All items share one key space, so the "a" and "r" prefixes let the same id appear in
        // both active and recent without a duplicate-key clash.
        items(d.active.size, key = { "a${d.active[it].id}" }) { ReminderItem(d.active[it], act, env) }
        if (d.recent.isNotEmpty()) {
            item { RecentHeader() }
            items(d.recent.size, key = { "r${d.recent[it].id}" }) { RecentReminderItem(d.recent[it]) }
        }
    }
}

/** Relative due time from an ISO instant, or "" when missing or unparseable. */
fun dueText(iso: String?): String {
    if (iso == null) return ""
    val at = runCatching {
        // SimpleDateFormat keeps mutable state, so one is built per call. Any other shape, such as
        // no milliseconds or an offset instead of Z, fails to parse and yields "".
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(iso)?.time
    }.getOrNull() ?: return ""
    // For example, a reminder due five minutes ahead reads "In 5 minutes". Anything under a minute
    // reads as 0 minutes.
    return DateUtils.getRelativeTimeSpanString(at, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

@Composable
fun heroFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedContainerColor = Color.White.copy(alpha = 0.15f),
    unfocusedContainerColor = Color.White.copy(alpha = 0.12f),
    cursorColor = Color.White,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
)

@Composable
fun PlaylistsScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snackbar = remember { SnackbarHostState() }
    val reloadRef = remember { arrayOf<() -> Unit>({}) }
    val reload = remember(reloadRef) { { reloadRef[0]() } }
    val act = rememberAct(snackbar, reload)

    val name = remember { mutableStateOf<String?>(null) }
    val pendingDelete = remember { mutableStateOf<String?>(null) }

    MePage("Playlists", onBack, "playlists", fetch = { env.api.playlists() }, snackbar = snackbar) { d, doReload ->
        reloadRef[0] = doReload
        item { PlaylistsHeader() }
        if (d.playlists.isEmpty()) item { EmptyPlaylists() }
        // Playlist names are the keys, so two playlists with the same name would make LazyColumn
        // throw.
        items(d.playlists.size, key = { d.playlists[it].name }) {
            PlaylistItem(d.playlists[it], name.value, { name.value = it }, { pendingDelete.value = it })
        }
    }
    // Drawn outside the page, so it can appear whatever the load state. Confirm clears it before
    // act runs, so the dialog closes without waiting on the request.
    pendingDelete.value?.let { toDelete ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    act { env.api.deletePlaylist(toDelete) }
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("Cancel") } },
            title = { Text("Delete \u201c$toDelete\u201d?") },
            containerColor = panel,
        )
    }
}

@Composable
fun StandingScreen(onBack: () -> Unit, switchTheme: () -> Unit = {}) {
    val env = LocalEnv.current
    MePage("Your standing", onBack, "standing", fetch = { env.api.standing() }) { d, _ ->
        val none = !d.globalBan && d.cases.isEmpty() && d.warnings.isEmpty() && d.active.isEmpty()
        item { StandingSummary(none, d) }
        if (d.globalBan) item { GlobalBanNotice() }
        if (d.active.isNotEmpty()) item { ActiveStanding(d) }
        if (d.cases.isNotEmpty()) item { CasesHeader() }
        items(d.cases.size, key = { "c" + d.cases[it].server + d.cases[it].number }) { StandingCaseItem(d.cases[it]) }
        if (d.warnings.isNotEmpty()) item { WarningsHeader() }
        val warnings = d.warnings.withIndex().toList()
        // Warnings are keyed by their position in the list.
        items(warnings.size, key = { "w${warnings[it].index}" }) { WarningItem(warnings[it]) }
        item { StandingFooter(switchTheme) }
    }
}
