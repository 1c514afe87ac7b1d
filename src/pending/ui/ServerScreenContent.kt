package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { ServerHeader(resp) }

        // 'Manage' — dedicated tiles; everything else arrives via the generated feature list below.
        item(key = "manage") { ManageHeader() }
        // Tickets and voice patrol tiles appear only when the server lists that feature key;
        // moderation always appears.
        if (resp.features.any { it.key == "tickets" }) item(key = "m-tickets") { TicketsMenuItem(onTickets) }
        item(key = "m-mod") { ModerationMenuItem(onModeration) }
        if (resp.features.any { it.key == "voicepatrol" }) item(key = "m-vp") { VoicePatrolMenuItem(onVoicePatrol) }

        // 'Members' — browser of who's in the server.
        item(key = "m-members") { MembersMenuItem(onPage) }

        // 'Insights' — analytics, leaderboard, health and settings history pages.
        item(key = "insights") { InsightsHeader() }
        item(key = "m-an") { AnalyticsMenuItem(onPage) }
        item(key = "m-lb") { LeaderboardMenuItem(onPage) }
        item(key = "m-health") { HealthMenuItem(onPage) }
        item(key = "m-audit") {
            ManageCard("Settings history", "Who changed what, and when", parseColor("#A6AECB"),
                action = { onPage("audit") })
        }

        // "more" is appended last, so it follows every known group; it collects features whose
        // group matches no key in resp.groups, so each feature lands in exactly one section unless
        // a group is itself keyed "more".
        val sections = resp.groups.map { it.key to it.name } + listOf("more" to "More")
        sections.forEach { (key, name) ->
            val fs = resp.features.filter { it.group == key || (key == "more" && resp.groups.none { g -> g.key == it.group }) }
            // A section with no matching features gets no header.
            if (fs.isNotEmpty()) {
                item(key = "g-$key") { GroupHeader(name) }
                // Feature keys become LazyColumn item keys, which must be unique across the whole
                // list, including fixed keys such as "manage".
                items(fs, key = { it.key }) { f ->
                    FeatureRow(f, featureClick(f, onFeature, LocalOpenWeb.current, id))
                }
            }
        }
    }
}
