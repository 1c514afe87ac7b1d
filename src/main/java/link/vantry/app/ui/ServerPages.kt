/*
 * Each screen keys rememberLoad by the server id plus its own inputs (page number, search text,
 * user id), so a change to an input means a different load. PageList turns that load into a
 * spinner, an error with retry, or a pull-to-refresh LazyColumn, and passes the data to the
 * screen's item builder. PersonRow and Podium are shared row pieces for ranked and found people.
 * MemberScreen keeps its dialog state outside the list, draws the delete-note and moderation
 * dialogs after the screen, and sends every write through act.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import link.vantry.app.Board
import link.vantry.app.Ranked

/*
 * A Discord server's insight pages (analytics, leaderboards, settings history, health), its
 * members and one member: each loads its own call and shows it as a list.
 */

/** Spinner until the first answer, the error with a retry, then the list with pull-to-refresh. */
@Composable
private fun <T> PageList(load: Load<T>, reload: () -> Unit, pad: PaddingValues, content: LazyListScope.(T) -> Unit) {
    // Reading data once into a local val lets the else branch use it as non-null T when passing it
    // to content.
    val data = load.data
    Box(Modifier.padding(pad)) {
        when {
            data == null && load.loading -> Loading()
            data == null -> Problem(load.error ?: "", reload)
            else -> PullToRefreshBox(load.loading, reload) {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    content(data)
                }
            }
        }
    }
}

/** One person in a ranked or found list: rank, avatar, name and a value; tappable when [onClick] is given. */
@Composable
internal fun PersonRow(rank: Int?, name: String, picture: String?, value: String, onClick: (() -> Unit)? = null) {
    // Clickable is added only when onClick is given, and before the padding, so the padded area
    // counts as part of the tap target.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null rank drops the 36 dp column, so rows without ranks start at the avatar.
        if (rank != null) Text("#$rank", Modifier.width(36.dp), color = accent, fontWeight = FontWeight.Bold)
        Avatar(picture, name, 32.dp, circle = true)
        Spacer(Modifier.width(10.dp))
        Text(name, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(value, color = muted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable internal fun BoardLabel(b: Board) = Text(b.title)

/** The first three of a board side by side, first place in the middle. */
@Composable
internal fun Podium(rows: List<Ranked>) {
    // The order is second, first, third, and listOfNotNull drops missing places. Two rows give
    // [2nd, 1st]; one row gives [1st] alone.
    val order = listOfNotNull(rows.getOrNull(1), rows.getOrNull(0), rows.getOrNull(2))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
        order.forEach { r ->
            Block(Modifier.weight(1f)) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The larger avatar and warn colour follow rank 1, not the middle position.
                    Avatar(r.picture, r.name, if (r.rank == 1) 56.dp else 44.dp, circle = true)
                    Text("#${r.rank}", color = if (r.rank == 1) warn else accent, fontWeight = FontWeight.Black)
                    Text(r.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold)
                    Text(r.value, color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
fun AnalyticsScreen(serverId: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val (load, reload) = rememberLoad("$serverId/analytics") { env.api.analytics(serverId) }
    // The selected metric starts at "messages" and is handed to the metrics item.
    val metric = remember { mutableStateOf("messages") }
    Screen("Analytics", onBack) { pad ->
        PageList(load, reload, pad) { d ->
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    StatTile("Messages", d.totals.messages.toString(), Modifier.weight(1f))
                    StatTile("Joins", d.totals.joins.toString(), Modifier.weight(1f), ok)
                    StatTile("Leaves", d.totals.leaves.toString(), Modifier.weight(1f), warn)
                }
            }
            AnalyticsMetricsItem(d, metric)
            if (d.topLevels.isNotEmpty()) AnalyticsTopLevelsItem(d)
            if (d.topVoice.isNotEmpty()) item {
                Block {
                    Text("Top in voice", style = MaterialTheme.typography.titleMedium)
                    // Rank is the index plus one, so the order of topVoice in the response is the
                    // ranking.
                    d.topVoice.forEachIndexed { i, p -> PersonRow(i + 1, p.name, p.picture, p.value) }
                }
            }
            if (d.automod.isNotEmpty()) item {
                Block {
                    Text("AutoMod by kind", style = MaterialTheme.typography.titleMedium)
                    d.automod.forEach { k -> Row { Text(k.kind, Modifier.weight(1f)); Text(k.count.toString(), color = muted) } }
                }
            }
        }
    }
}

@Composable
fun LeaderboardsScreen(serverId: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val (load, reload) = rememberLoad("$serverId/boards") { env.api.leaderboards(serverId) }
    // pick is an index into boards and starts at the first board.
    val pick = remember { mutableIntStateOf(0) }
    Screen("Leaderboards", onBack) { pad ->
        PageList(load, reload, pad) { d ->
            val board = d.boards.getOrNull(pick.intValue)
            if (board == null) item { EmptyState("No leaderboards yet.") }
            else {
                item { BoardChipsItem(d, pick)(this) }
                if (board.rows.isEmpty()) item { EmptyState("Nobody on this board yet.") }
                else item { BoardPodiumItem(board)(this) }
                // The podium covers places one to three; the rest item only appears from a fourth
                // row on.
                if (board.rows.size > 3) item { BoardRestItem(board)(this) }
            }
        }
    }
}

@Composable
fun AuditScreen(serverId: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val page = remember { mutableIntStateOf(0) }
    // The page is part of the key, so each page has its own load, and changing page starts a new
    // one. Pages are 0-based and shown plus one.
    val (load, reload) = rememberLoad("$serverId/audit/${page.intValue}") { env.api.audit(serverId, page.intValue) }
    Screen("Settings history", onBack) { pad ->
        PageList(load, reload, pad) { d ->
            item { Text("${d.total} changes · page ${d.page + 1}", color = muted, style = MaterialTheme.typography.bodySmall) }
            if (d.changes.isEmpty()) item { EmptyState("No changes yet.") }
            items(d.changes, key = { it.id }) { c ->
                Block {
                    Text("${c.section} · ${c.label}", fontWeight = FontWeight.SemiBold)
                    // Empty values show as a dash; a setting going from "" to "on" reads "— → on".
                    Text("${c.before.ifEmpty { "—" }} → ${c.after.ifEmpty { "—" }}", style = MaterialTheme.typography.bodyMedium)
                    // Empty parts are dropped so no stray separator appears when who or the time
                    // text is empty.
                    Text(listOf(c.who, ago(c.at)).filter { it.isNotEmpty() }.joinToString(" · "), color = dim, style = MaterialTheme.typography.bodySmall)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons step from d.page, the page the server answered with, not from
                    // the state value.
                    if (d.page > 0) OutlinedButton({ page.intValue = d.page - 1 }) { Text("Newer") }
                    if (d.more) OutlinedButton({ page.intValue = d.page + 1 }) { Text("Older") }
                }
            }
        }
    }
}

@Composable
fun HealthScreen(serverId: String, onBack: () -> Unit, onHealthSetting: (String) -> Unit) {
    val env = LocalEnv.current
    val (load, reload) = rememberLoad("$serverId/health") { env.api.health(serverId) }
    Screen("Health", onBack) { pad ->
        PageList(load, reload, pad) { d ->
            if (d.offline) NoticeItem("The bot is offline here, so these checks may be out of date.")
            // The empty message sits in place of findings, while the offline notice above can
            // still show.
            if (d.findings.isEmpty()) item { EmptyState("Nothing needs fixing.") }
            items(d.findings, key = { it.key }) { f ->
                Block {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(f.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        // "bad" maps to danger and "warn" to warn; any other severity shows in the
                        // ok colour.
                        Pill(f.severity, when (f.severity) { "bad" -> danger; "warn" -> warn; else -> ok })
                    }
                    if (f.detail.isNotBlank()) Text(f.detail, color = muted, style = MaterialTheme.typography.bodySmall)
                    // The button only appears for findings with a feature key, and that key is
                    // what onHealthSetting receives.
                    f.feature?.let { key -> TextButton({ onHealthSetting(key) }) { Text("Open its settings") } }
                }
            }
        }
    }
}

@Composable
fun MembersScreen(serverId: String, onBack: () -> Unit, onOpenMember: (String) -> Unit) {
    val env = LocalEnv.current
    // q and search are separate states. Only search feeds the load key and the call, so the list
    // reloads when search changes; q is handed to the field fragment alongside it.
    val q = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val (load, reload) = rememberLoad("$serverId/members/${search.value}") { env.api.members(serverId, search.value) }
    Screen("Members", onBack) { pad ->
        PageList(load, reload, pad) { d ->
            item { MembersSearchField(q, search)(this) }
            item { MembersResultsHeader(d)(this) }
            if (d.results.isEmpty()) item { EmptyState("No one here matches.") }
            else item { MembersResults(d, onOpenMember)(this) }
        }
    }
}

@Composable
fun MemberScreen(serverId: String, userId: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("$serverId/member/$userId") { env.api.member(serverId, userId) }
    val act = rememberAct(snack, reload)
    // A non-null note id opens the delete-note dialog below.
    val removingId = remember { mutableStateOf<Int?>(null) }
    val noteText = remember { mutableStateOf("") }
    // The moderation action being filled in ("warn", "timeout", ...), with its reason and minutes.
    val acting = remember { mutableStateOf<String?>(null) }
    val reason = remember { mutableStateOf("") }
    // Minutes start at "60" and are not reset when another action is picked, unlike the reason.
    val minutes = remember { mutableStateOf("60") }
    // The title falls back to "Member" until the member has loaded.
    Screen(load.data?.member?.name ?: "Member", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        PageList(load, reload, pad) { d ->
            val m = d.member
            item {
                Block {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Avatar(m.avatar?.takeIf { it.startsWith("https://") }, m.name, 56.dp, circle = true)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(m.name, style = MaterialTheme.typography.titleLarge)
                            m.tag?.let { Text("@$it", color = muted, style = MaterialTheme.typography.bodySmall) }
                        }
                        // Only one pill shows: banned wins over left, and left over timed out.
                        // inServer null counts as still present, since only false shows "Left".
                        if (m.banned) Pill("Banned", danger)
                        else if (m.inServer == false) Pill("Left", dim)
                        else if (m.timedOutUntil != null) Pill("Timed out", warn)
                    }
                    m.banReason?.let { Text("Ban reason: $it", color = muted, style = MaterialTheme.typography.bodySmall) }
                }
            }
            item { MemberStatsRow(d) }
            item { MemberBlockItem(m) }
            if (d.active.isNotEmpty()) item { MemberPunishmentsItem(d) }
            if (d.cases.isNotEmpty() || d.warnings.isNotEmpty()) item {
                Block {
                    Text("Cases and warnings", style = MaterialTheme.typography.titleMedium)
                    d.cases.forEach { c -> Text("#${c.number} ${c.action} · ${c.reason ?: "no reason"} · ${c.moderator} ${ago(c.at)}", style = MaterialTheme.typography.bodySmall) }
                    d.warnings.forEach { w -> Text("Warning · ${w.reason} · ${w.moderator} ${ago(w.at)}", color = warn, style = MaterialTheme.typography.bodySmall) }
                }
            }
            item { MemberScreenItem(d, act, env, serverId, userId, removingId, noteText) }
            // Bots get no moderation block.
            if (!m.bot) item {
                Block {
                    Text("Moderate", style = MaterialTheme.typography.titleMedium)
                    // Nulls from takeIf are dropped. A banned member who has left gets Warn, Time
                    // out and Unban, with no Kick.
                    val ops = listOfNotNull(
                        "warn" to "Warn",
                        if (m.timedOutUntil == null) "timeout" to "Time out" else "untimeout" to "End time-out",
                        ("kick" to "Kick").takeIf { m.inServer != false },
                        if (m.banned) "unban" to "Unban" else "ban" to "Ban",
                    )
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        ops.forEach { (op, label) -> OutlinedButton({ acting.value = op; reason.value = "" }) { Text(label) } }
                    }
                }
            }
        }
    }
    // The dialog is drawn outside the screen's list whenever an id is set. Confirm clears the id
    // before the delete call, so the dialog closes at once.
    removingId.value?.let { nid ->
        AlertDialog(onDismissRequest = { removingId.value = null }, containerColor = panel,
            confirmButton = { TextButton({ removingId.value = null; act { env.api.deleteMemberNote(serverId, userId, nid) } }) { Text("Delete") } },
            dismissButton = { TextButton({ removingId.value = null }) { Text("Cancel") } },
            title = { Text("Delete this note?") })
    }
    acting.value?.let { op ->
        AlertDialog(onDismissRequest = { acting.value = null }, containerColor = panel,
            confirmButton = {
                TextButton({
                    // Clearing acting first closes the dialog. Reason and minutes are read from
                    // state here, at confirm time.
                    acting.value = null
                    val r = reason.value.trim()
                    // An empty minutes field gives null. The digit filter and 5-character cap
                    // below keep any entry within Int range.
                    val mins = minutes.value.toIntOrNull()
                    // Minutes are sent only for "timeout"; other actions pass null.
                    act { env.api.moderate(serverId, userId, op, r, minutes = if (op == "timeout") mins else null) }
                }) { Text("Confirm") }
            },
            dismissButton = { TextButton({ acting.value = null }) { Text("Cancel") } },
            title = { Text(op.replaceFirstChar { it.uppercase() } + " " + (load.data?.member?.name ?: "")) },
            text = {
                Column {
                    // The reason is capped at 500 characters as it is typed.
                    OutlinedTextField(reason.value, { reason.value = it.take(500) }, Modifier.fillMaxWidth(), label = { Text("Reason") })
                    // The minutes field appears only for timeouts and keeps digits alone, at most
                    // 5 of them.
                    if (op == "timeout") OutlinedTextField(minutes.value, { minutes.value = it.filter(Char::isDigit).take(5) }, Modifier.fillMaxWidth(), label = { Text("Minutes") })
                }
            })
    }
}
