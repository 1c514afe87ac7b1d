/*
 * Builds the scrolling home screen for one server as a single lazy list: a header card, fixed
 * navigation tiles, then rows generated from the server's feature list. The tiles and rows do not
 * navigate themselves. Each tap goes to a callback passed in: a dedicated handler, onPage with a
 * page name, or, for feature rows, onFeature or the web opener from LocalOpenWeb. Everything shown
 * is read from the given ServerResp.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import link.vantry.app.Feature
import link.vantry.app.ServerResp

/**
 * The server-home body: header, manage and insights tiles, then the features grouped by
 * section, with the ones outside any known group under "More".
 */
@Composable @Suppress("CyclomaticComplexMethod")
internal fun BoxScope.ServerScreenContent(
    resp: ServerResp,
    onTickets: () -> Unit,
    onModeration: () -> Unit,
    onVoicePatrol: () -> Unit,
    onPage: (String) -> Unit,
    onFeature: (Feature) -> Unit,
    id: String,
) {
    // Item keys must be unique within this list. Fixed tiles use their own string keys, and
    // feature rows are keyed by each feature's key.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { ServerHeader(resp) }

        // 'Manage' — dedicated tiles; everything else arrives via the generated feature list below.
        item(key = "manage") { ManageHeader() }
        // The Tickets and Voice patrol tiles appear only when the features include one keyed
        // "tickets" or "voicepatrol". Moderation is always shown.
        if (resp.features.any { it.key == "tickets" }) item(key = "m-tickets") { TicketsMenuItem(onTickets) }
        item(key = "m-mod") { ModerationMenuItem(onModeration) }
        if (resp.features.any { it.key == "voicepatrol" }) item(key = "m-vp") { VoicePatrolMenuItem(onVoicePatrol) }

        // 'Members' — browser of who's in the server.
        item(key = "m-members") { MembersMenuItem(onPage) }

        // 'Insights' — analytics, leaderboard, health and settings history pages.
        item(key = "insights") { InsightsHeader() }
        // Every Insights tile goes through onPage with its own page name: "analytics",
        // "leaderboards", "health", and "audit" for settings history.
        item(key = "m-an") { AnalyticsMenuItem(onPage) }
        item(key = "m-lb") { LeaderboardMenuItem(onPage) }
        item(key = "m-health") { HealthMenuItem(onPage) }
        // Settings history builds its card inline, with the muted color, instead of through a
        // named helper.
        item(key = "m-audit") {
            ManageCard("Settings history", "Who changed what, and when", muted,
                onClick = { onPage("audit") })
        }

        // "More" is appended after the server's own groups, so it always comes last. For example,
        // groups [("mod","Moderation")] with features grouped "mod" and "fun" give the sections
        // mod, then more. The "fun" feature lands under More because no group has that key.
        val sections = resp.groups.map { it.key to it.name } + listOf("more" to "More")
        sections.forEach { (key, name) ->
            val fs = resp.features.filter { it.group == key || (key == "more" && resp.groups.none { g -> g.key == it.group }) }
            // A section with no matching features gets neither a header nor rows.
            if (fs.isNotEmpty()) {
                item(key = "g-$key") { GroupHeader(name) }
                // Each row gets its own click lambda, built from the feature with the web opener
                // read from LocalOpenWeb during composition.
                items(fs, key = { it.key }) { f ->
                    FeatureRow(f, featureClick(f, onFeature, LocalOpenWeb.current, id))
                }
            }
        }
    }
}

/** The server's icon and name with its counts, and a warning line while the bot is offline. */
@Composable
private fun ServerHeader(resp: ServerResp) {
    val s = resp.server
    Block {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(s.icon, s.name, 56.dp)
            Spacer(Modifier.width(14.dp))
            // The text column takes the width left over after the avatar, so a long name is cut to
            // one line with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(s.name, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Without stats only the name shows, e.g. "120 members · 14 channels · 9 roles".
                s.stats?.let { st ->
                    Text("${st.members} members · ${st.channels} channels · ${st.roles} roles",
                        color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The offline warning sits below the icon row, inside the same block.
        if (!s.botOnline) {
            Spacer(Modifier.height(10.dp))
            Text("The bot is offline here right now.", color = warn, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Each header is a SectionHeader with a fixed title, except GroupHeader, which passes the group's
 * name from the response.
 */
@Composable private fun ManageHeader() = SectionHeader("Manage")
@Composable private fun InsightsHeader() = SectionHeader("Insights")
@Composable private fun GroupHeader(name: String) = SectionHeader(name)

/**
 * ManageCard takes a title, a subtitle, an accent color and a click action. These three tiles pass
 * their callback straight through.
 */
@Composable private fun TicketsMenuItem(onTickets: () -> Unit) =
    ManageCard("Tickets", "Answer, claim and close support tickets", sky, onTickets)
@Composable private fun ModerationMenuItem(onModeration: () -> Unit) =
    ManageCard("Moderation", "Cases, warnings and bans", danger, onModeration)
@Composable private fun VoicePatrolMenuItem(onVoicePatrol: () -> Unit) =
    ManageCard("Voice patrol", "What was flagged in voice channels", accent2, onVoicePatrol)
/**
 * The remaining tiles close over onPage with a fixed page name, here "members".
 */
@Composable private fun MembersMenuItem(onPage: (String) -> Unit) =
    ManageCard("Members", "Look up anyone in the server", ok) { onPage("members") }
@Composable private fun AnalyticsMenuItem(onPage: (String) -> Unit) =
    ManageCard("Analytics", "Activity and growth over time", accent) { onPage("analytics") }
@Composable private fun LeaderboardMenuItem(onPage: (String) -> Unit) =
    ManageCard("Leaderboard", "Top members by level", warn) { onPage("leaderboards") }
@Composable private fun HealthMenuItem(onPage: (String) -> Unit) =
    ManageCard("Health", "Settings that need fixing", ok) { onPage("health") }

/**
 * A feature row's tap: features with settings in the app open there; the rest open their web
 * page, or the feature's dashboard page when it sends none.
 */
private fun featureClick(f: Feature, onFeature: (Feature) -> Unit, openWeb: (String) -> Unit, id: String): () -> Unit =
    { if (f.settings) onFeature(f) else openWeb(f.web.ifBlank { "/servers/$id/f/${f.key}" }) }
