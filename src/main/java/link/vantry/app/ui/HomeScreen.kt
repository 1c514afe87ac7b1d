/*
 * Renders the home dashboard from data loaded through rememberLoad under the key "home", with
 * reload passed both to the error view and to pull-to-refresh. While no data has arrived, it shows
 * a full-screen loader or, once loading stops, an error view. Once data exists, the server and
 * host lists are turned into counts on every recomposition and passed to the header, summary,
 * attention and host sections. Banners, capped server and host lists, and the admin shortcut then
 * appear only when their conditions hold.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import link.vantry.app.ApiError
import link.vantry.app.CardStatus
import link.vantry.app.HostCard
import link.vantry.app.HostHome
import link.vantry.app.Me
import link.vantry.app.ServerSummary

/**
 * Picks a greeting from the device's local hour, so 9 gives morning and 14 gives afternoon. Hours
 * 18 through 4, such as 21 or 3, all fall to evening.
 */
private fun greeting(): String {
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (h) { in 5..11 -> "Good morning"; in 12..17 -> "Good afternoon"; else -> "Good evening" }
}

@Composable
fun HomeScreen(go: HomeNav) {
    val env = LocalEnv.current
    val (state, reload) = rememberLoad("home") { loadHomeData(env) }
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        val h = state.data
        when {
            // Full-screen loader only while nothing has been loaded yet.
            h == null && state.loading -> Box(Modifier.statusBarsPadding()) { Loading() }
            // Reached only when there is no data and loading has stopped; a null error becomes an
            // empty message while reload stays available.
            h == null -> Problem(state.error ?: "", reload)
            else -> PullToRefreshBox(state.loading, reload, modifier = Modifier.statusBarsPadding()) {
                val me = h.me
                val sd = h.servers
                // Missing server data becomes an empty list, so every count below is zero rather
                // than failing.
                val servers = sd?.servers.orEmpty()
                val managed = servers.filter { it.botIn }
                // A server with no status adds zero, so statuses of 3 open tickets and null sum to
                // 3.
                val openCount = servers.sumOf { it.status?.openTickets ?: 0 }
                val urgentCount = servers.sumOf { it.status?.overdueTickets ?: 0 }
                val brokenCount = servers.sumOf { it.status?.broken ?: 0 }
                val hostData = h.host
                val hosts = hostData?.servers.orEmpty()
                // Only the exact state string "running" is counted; any other value, including a
                // different case, is not.
                val runningCount = hosts.count { it.state == "running" }
                // A missing security block counts as MFA off, which also lets the security banner
                // show.
                val mfaOn = me.security?.mfa == true

                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item { HeroHeader(go, me) }

                    item { QuickActionsRow() }

                    item {
                        HeroItem(
                            host = hostData,
                            go = go,
                            withBot = managed,
                            broken = brokenCount,
                            overdue = urgentCount,
                            running = runningCount,
                            hosted = hosts,
                            me = me
                        )(this)
                    }

                    item { TicketsRow(openCount, urgentCount, go, brokenCount)(this) }

                    item { AccountRow(hostData, runningCount, hosts, go, mfaOn)(this) }

                    // The bot-offline banner needs server data to be present; when it is null, no
                    // banner is shown.
                    h.servers?.let { if (!it.botOnline) item { BotOfflineBanner() } }
                    if (!mfaOn && me.staff) item { SecurityBanner(go) }

                    if (managed.isNotEmpty()) {
                        item { ServersHeader(go)(this) }
                        // The "g-" and "h-" prefixes keep server ids and host uuids from clashing
                        // as keys in the same LazyColumn. Servers are capped at 4 and hosts at 3.
                        items(managed.take(4), key = { "g-${it.id}" }) { s -> ServerRow(s, go) }
                    }
                    if (hosts.isNotEmpty()) {
                        item { HostsHeader(go) }
                        val shown = hosts.take(3)
                        items(shown.size, key = { "h-${shown[it].uuid}" }) { HostCardItem(shown, go)(this, it) }
                    }

                    if (me.staff) item { AdminShortcut(go) }
                }
            }
        }
    }
}

// Broken plus overdue count of one server; zero when there is no status.
private fun attentionCount(s: CardStatus?): Int = (s?.broken ?: 0) + (s?.overdueTickets ?: 0)

@Composable
private fun HeroChip(s: String) {
    // A 999.dp corner radius exceeds the chip's height, so both ends are fully round.
    Text(
        s,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(Color.White.copy(alpha = 0.16f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The greeting over the user's name; the avatar opens the account tab. */
@Composable
private fun HeroHeader(go: HomeNav, me: Me) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(greeting(), color = muted, style = MaterialTheme.typography.bodyMedium)
            // A blank name shows "there" under the greeting rather than an empty headline.
            Text(me.user.name.ifBlank { "there" }, style = MaterialTheme.typography.headlineMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Box(Modifier.clip(CircleShape).bounceClick(go.account)) { Avatar(me.user.picture, me.user.name, circle = true) }
    }
}

/** Shortcuts to the per-user pages, opened through LocalOpenPage like any dashboard link. */
@Composable
private fun QuickActionsRow() {
    val openPage = LocalOpenPage.current
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        StatTile("Reminders", "⏰", Modifier.weight(1f), sky, "yours") { openPage("/reminders") }
        StatTile("Playlists", "♫", Modifier.weight(1f), accent2, "saved music") { openPage("/playlists") }
        StatTile("Referrals", "🎁", Modifier.weight(1f), ok, "invite friends") { openPage("/referrals") }
    }
}

/** The hero's chips, under its headline for hosts and everyone else alike. */
@Composable
internal fun ServerTiles(withBot: List<ServerSummary>, host: HostHome?, running: Int, hosted: List<HostCard>, me: Me?) {
    HeroChip("${withBot.size} with the bot")
    // A server needs a look when it has a broken setting or an overdue ticket.
    val needLook = withBot.count { attentionCount(it.status) > 0 }
    if (needLook > 0) HeroChip("$needLook need a look")
    if (host != null) HeroChip("$running/${hosted.size} running")
    if (me?.premium == true) HeroChip("Premium")
}

/** Shown when /servers reports the bot offline; also used by the servers list. */
@Composable
internal fun BotOfflineBanner() =
    Notice("The bot is offline right now. Commands and automations pause until it’s back.")

/** A notice-style card for staff without MFA; a tap opens the security screen. */
@Composable
private fun SecurityBanner(go: HomeNav) = Block(Modifier.bounceClick(go.security)) {
    Text("Staff accounts need two-step sign-in. Tap to turn it on.",
        color = warn, style = MaterialTheme.typography.bodyMedium)
}

/** One managed server: the servers list's row content, opening that server. */
@Composable
private fun ServerRow(s: ServerSummary, go: HomeNav) = Block(Modifier.bounceClick { go.server(s.id) }) {
    ServerRowContent(s)
}

@Composable
private fun HostsHeader(go: HomeNav) = SectionHeader("Your hosting", "See all", go.hostTab)

/** Staff-only card into the staff tools. */
@Composable
private fun AdminShortcut(go: HomeNav) = Block(Modifier.bounceClick(go.staff)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        FeatureBadge("Staff", accent2)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("Staff tools", fontWeight = FontWeight.SemiBold)
            Text("System, security and hosting", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = dim)
    }
}

/**
 * Fetch `me`, `servers` and `host` concurrently so Home's cards re-bind as a unit.
 *
 * `me` is required: any failure of it propagates to the caller. The `servers`
 * and `host` fetches are best-effort: a non-auth failure yields null rather
 * than failing the whole Home screen, while a signed-out error is rethrown so
 * it still funnels to sign-in.
 */
internal suspend fun loadHomeData(env: Env): HomeData = coroutineScope {
    // No catch here: a failure of me cancels the other two fetches.
    val meJob = async { env.api.me() }
    val serversJob = async {
        try {
            env.api.servers()
        } catch (e: ApiError) {
            // Rethrowing here fails the whole coroutineScope and cancels the sibling fetches. Only
            // ApiError is caught, so any other exception still fails Home.
            if (e.signedOut) throw e
            null
        }
    }
    val hostJob = async {
        try {
            env.api.host()
        } catch (e: ApiError) {
            if (e.signedOut) throw e
            null
        }
    }
    HomeData(
        meJob.await(),
        serversJob.await(),
        hostJob.await(),
    )
}
