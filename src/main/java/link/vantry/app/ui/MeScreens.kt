/*
 * Builds three account screens (reminders, saved playlists and moderation standing) on one generic
 * page, MePage. MePage loads data through rememberLoad, shows a spinner or an error until data
 * arrives, then shows a pull-to-refresh list whose rows each screen adds. The reminders and
 * playlists screens send user actions through act from rememberAct. They give act a reload that
 * forwards to MePage's own reload through a one-slot array, because that reload is only handed out
 * inside the body lambda. Input, expand and confirm state live at screen level, outside the page
 * body, and the standing screen only reads.
 */
package link.vantry.app.ui

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import link.vantry.app.PlaylistDto
import link.vantry.app.ReminderDto
import link.vantry.app.RemindersResp
import link.vantry.app.StandingCase
import link.vantry.app.StandingResp
import link.vantry.app.StandingWarn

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
    // The route and fetch go to rememberLoad, which returns the current load (data, loading,
    // error) and a reload that the retry button and pull-to-refresh both use.
    val (load, reload) = rememberLoad(route) { fetch() }
    Screen(title, onBack, snackbarHost = { snackbar?.let { SnackbarHost(it) } }) { pad ->
        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {
            val data = load.data
            // The spinner and error view appear only while there is no data yet. Once data exists,
            // the list stays on screen during later reloads, and the pull indicator shows the
            // loading flag.
            when {
                data == null && load.loading -> Loading()
                data == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    // Each screen's body adds its rows to this LazyColumn and is given the same
                    // reload.
                    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { body(data, reload) }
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
    // act has to be created before MePage runs, so it gets this stable wrapper. The body swaps the
    // real doReload into reloadRef[0] on every pass, and until then the slot holds a no-op.
    val reload = remember(reloadRef) { { reloadRef[0]() } }
    val act = rememberAct(snackbar, reload)

    // input state lives here so it survives reloads
    val query = remember { mutableStateOf("") }
    // The duration starts at "1h" and, unlike the reminder text, is never cleared after an add.
    val duration = remember { mutableStateOf("1h") }

    MePage("Reminders", onBack, "reminders", fetch = { env.api.reminders() },
        snackbar = snackbar) { d, doReload ->
        reloadRef[0] = doReload
        // The input item takes the hoisted values and setters, so typed text survives a reload
        // that rebuilds the list.
        item { RemindersInput(act, env, query.value, { query.value = it }, duration.value, { duration.value = it }) }
        item { RemindersHeader(d) }
        if (d.active.isEmpty()) item { EmptyActiveReminders() }
        // Keys are prefixed "a" here and "r" for recent items, so an active and a recent reminder
        // with the same id still get distinct keys in the one LazyColumn.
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
    // The pattern needs milliseconds and a literal Z, so an instant written without the fractional
    // part fails to parse and yields "" like any other parse error.
    val at = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(iso)?.time
    }.getOrNull() ?: return ""
    // The time is relative to now at minute resolution, so a due time five minutes ahead reads as
    // "In 5 minutes" and one in the past as "5 minutes ago".
    return DateUtils.getRelativeTimeSpanString(at, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

/**
 * Gives white text and cursor on translucent white containers with no indicator line, for fields
 * placed on the Hero background.
 */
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

    // Holds the name of the one expanded playlist, or null. Because a single value is shared by
    // all rows, opening one playlist closes the one that was open.
    val name = remember { mutableStateOf<String?>(null) }
    // Holds the name waiting for delete confirmation. While it is non-null, the dialog below is
    // shown.
    val pendingDelete = remember { mutableStateOf<String?>(null) }

    MePage("Playlists", onBack, "playlists", fetch = { env.api.playlists() }, snackbar = snackbar) { d, doReload ->
        reloadRef[0] = doReload
        item { PlaylistsHeader() }
        if (d.playlists.isEmpty()) item { EmptyPlaylists() }
        // Rows are keyed by playlist name, the same value used to tell which card is open.
        items(d.playlists.size, key = { d.playlists[it].name }) {
            PlaylistItem(d.playlists[it], name.value, { name.value = it }, { pendingDelete.value = it })
        }
    }
    // On confirm, the pending name is cleared before act runs, so the dialog closes at once
    // instead of waiting for the delete call.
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
fun StandingScreen(onBack: () -> Unit, onAppeals: () -> Unit = {}) {
    val env = LocalEnv.current
    // Standing has no actions, so it ignores reload and passes no snackbar.
    MePage("Your standing", onBack, "standing", fetch = { env.api.standing() }) { d, _ ->
        val none = !d.globalBan && d.cases.isEmpty() && d.warnings.isEmpty() && d.active.isEmpty()
        item { StandingSummary(none, d) }
        if (d.globalBan) item { GlobalBanNotice() }
        if (d.active.isNotEmpty()) item { ActiveStanding(d) }
        if (d.cases.isNotEmpty()) item { CasesHeader() }
        // The key joins "c", the server and the case number.
        items(d.cases.size, key = { "c" + d.cases[it].server + d.cases[it].number }) { StandingCaseItem(d.cases[it]) }
        if (d.warnings.isNotEmpty()) item { WarningsHeader() }
        // Warnings are paired with their list index, which gives each row a key of the form "w0",
        // "w1" and so on.
        val warnings = d.warnings.withIndex().toList()
        items(warnings.size, key = { "w${warnings[it].index}" }) { WarningItem(warnings[it]) }
        item { StandingFooter(onAppeals) }
    }
}

// ── Reminders ──────────────────────────────────────────────────────

/** The hero with the new reminder's text and when it is due ("10m", "2h", "1d" or a date). */
@Composable
private fun RemindersInput(
    act: (suspend () -> String?) -> Unit, env: Env,
    text: String, setText: (String) -> Unit, duration: String, setDuration: (String) -> Unit,
) {
    Hero {
        Text("Remind me", color = Color.White, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(10.dp))
        // Input is cut to its first 300 characters, so pasted text longer than that is truncated.
        TextField(text, { setText(it.take(300)) }, Modifier.fillMaxWidth(), colors = heroFieldColors(),
            placeholder = { Text("What about?", color = Color.White.copy(alpha = 0.7f)) })
        Spacer(Modifier.height(8.dp))
        TextField(duration, setDuration, Modifier.fillMaxWidth(), colors = heroFieldColors(), singleLine = true,
            label = { Text("When: 10m, 2h, 1d or a date", color = Color.White.copy(alpha = 0.8f)) })
        // The button stays disabled while either field is blank or whitespace only. On click it
        // captures trimmed copies and passes the duration as typed, apart from trimming.
        Spacer(Modifier.height(10.dp))
        // The text is cleared only once the server has taken the reminder.
        Button(
            { val t = text.trim(); val w = duration.trim(); act { env.api.addReminder(t, w).also { setText("") } } },
            enabled = text.isNotBlank() && duration.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = bg),
        ) { Text("Add reminder", fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun RemindersHeader(d: RemindersResp) = SectionHeader("Waiting (${d.active.size})")

@Composable
private fun EmptyActiveReminders() = EmptyState("No reminders waiting. Add one above.")

@Composable
private fun ReminderItem(r: ReminderDto, act: (suspend () -> String?) -> Unit, env: Env) = Block {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(r.text, fontWeight = FontWeight.SemiBold)
            // Empty parts are dropped before joining, so a reminder with no parseable due time
            // shows only its where text, with no stray " · ".
            Text(listOf(dueText(r.due), r.where).filter { it.isNotEmpty() }.joinToString(" · "),
                color = muted, style = MaterialTheme.typography.bodySmall)
        }
        // Cancel goes through act with the reminder's id. Whatever follows then depends on
        // rememberAct.
        TextButton({ act { env.api.cancelReminder(r.id) } }) { Text("Cancel", color = danger) }
    }
}

@Composable
private fun RecentHeader() = SectionHeader("Recent")

@Composable
private fun RecentReminderItem(r: ReminderDto) = Block {
    // Recent reminders are shown dimmed, with no actions.
    Text(r.text, color = muted)
    Text(listOf(dueText(r.due), r.where).filter { it.isNotEmpty() }.joinToString(" · "),
        color = dim, style = MaterialTheme.typography.bodySmall)
}

// ── Playlists ──────────────────────────────────────────────────────

@Composable
private fun PlaylistsHeader() =
    Text("Playlists you saved with the music player. Play them in any server with /playlist play.",
        color = muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 4.dp))

@Composable
private fun EmptyPlaylists() = EmptyState("No playlists yet. Save one in a server with /playlist save.")

/** A playlist card; tapping it opens its track list ([openName] is the open one), Delete asks first. */
@Composable
private fun PlaylistItem(p: PlaylistDto, openName: String?, setOpen: (String?) -> Unit, askDelete: (String) -> Unit) {
    val open = openName == p.name
    // A tap on the open card sets null and collapses it, while a tap on another card switches the
    // open name to that one.
    Block(Modifier.bounceClick { setOpen(if (open) null else p.name) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(p.name, fontWeight = FontWeight.SemiBold)
                // A count of 1 reads "1 track" and any other count, including 0, takes "tracks".
                // The saved part appears only when createdAt is present.
                Text("${p.count} track${if (p.count == 1) "" else "s"}" + (p.createdAt?.let { " · saved ${ago(it)}" } ?: ""),
                    color = muted, style = MaterialTheme.typography.bodySmall)
            }
            // Delete only records the name, and the dialog in PlaylistsScreen does the deleting.
            TextButton({ askDelete(p.name) }) { Text("Delete", color = danger) }
        }
        // Tracks are listed only while the card is open, numbered from 1.
        if (open) p.tracks.forEachIndexed { i, t ->
            Text("${i + 1}. $t", color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

// ── Standing ───────────────────────────────────────────────────────

@Composable
private fun StandingSummary(none: Boolean, d: StandingResp) = Hero {
    Text("YOUR STANDING", color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    // A ban outranks the active count. With no ban and two active entries it reads "2 active", and
    // with only ended cases it reads "0 active".
    Text(if (none) "All clear" else if (d.globalBan) "Banned" else "${d.active.size} active",
        color = Color.White, style = MaterialTheme.typography.displaySmall)
    // Each count is pluralised on its own, so one case and three warnings read "1 case and 3
    // warnings".
    Text(
        if (none) "No cases or warnings in any server with the bot."
        else "${d.cases.size} case${if (d.cases.size == 1) "" else "s"} and ${d.warnings.size} warning${if (d.warnings.size == 1) "" else "s"} across servers with the bot.",
        color = Color.White.copy(alpha = 0.88f),
    )
}

@Composable
private fun GlobalBanNotice() =
    Notice("You are banned from the bot everywhere. Commands and dashboards are closed to you; you can still appeal.")

@Composable
private fun ActiveStanding(d: StandingResp) = Block {
    Text("In force now", style = MaterialTheme.typography.titleMedium)
    d.active.forEach { a ->
        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(a.server, Modifier.weight(1f))
            // When an end time exists, the pill appends dueText of it to the kind.
            Pill(a.kind + (a.until?.let { " · ${dueText(it)}" } ?: ""), warn)
        }
    }
}

@Composable
private fun CasesHeader() = SectionHeader("Cases")

@Composable
private fun StandingCaseItem(c: StandingCase) = Block {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${c.server} · case #${c.number}", fontWeight = FontWeight.SemiBold)
            // The action is followed by the reason and the age only when each is present.
            Text(c.action + (c.reason?.let { " · $it" } ?: "") + (c.at?.let { " · ${ago(it)}" } ?: ""),
                color = muted, style = MaterialTheme.typography.bodySmall)
        }
        // Cases that are still active get the warn colour, and the rest get the dim colour.
        if (c.active) Pill("Active", warn) else Pill("Ended", dim)
    }
}

@Composable
private fun WarningsHeader() = SectionHeader("Warnings")

@Composable
private fun WarningItem(iv: IndexedValue<StandingWarn>) = Block {
    Text(iv.value.server, fontWeight = FontWeight.SemiBold)
    // The age suffix is added only when the warning has a time.
    Text(iv.value.reason + (iv.value.at?.let { " · ${ago(it)}" } ?: ""), color = muted, style = MaterialTheme.typography.bodySmall)
}

/** The way to an appeal, for anything above that seems wrong. */
@Composable
private fun StandingFooter(onAppeals: () -> Unit) = Block {
    // The Appeals button calls onAppeals, which is a no-op by default in StandingScreen.
    Text("Think something here is wrong? Ask the server’s staff to look again.", color = muted)
    Spacer(Modifier.height(10.dp))
    GradientButton("Appeals", onAppeals)
}
