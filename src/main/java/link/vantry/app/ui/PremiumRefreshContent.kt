/*
 * Builds the premium screen's scrolling list from one loaded PremiumResp in a fixed order, from
 * your own Premium down to payments. The servers, requests and payments sections appear only when
 * their lists are non-empty. Nothing here changes resp; taps leave through shared state instead:
 * cur gets a chosen currency code, stopping gets a scope and id, picking goes to each plan item,
 * and act runs suspend calls that return a String.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp


import link.vantry.app.PlanDto
import link.vantry.app.PremiumResp
import link.vantry.app.PremiumServer

/** List shown inside the premium screen's pull-to-refresh box. */
internal class PremiumRefreshContent(
    private val resp: PremiumResp,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val stopping: MutableState<Pair<String, String>?>,
    private val cur: MutableState<String?>,
    private val picking: MutableState<PlanDto?>,
) {
    /**
     * The BoxScope receiver means it can only be called inside a Box, here the refresh box; the
     * LazyColumn fills it and puts 12dp between items.
     */
    @Composable
    fun BoxScope.Content() {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { PremiumHeader(resp, act, env, stopping) }
            item { PremiumStatus(resp, cur) }
            // Plan rows are keyed by bare plan id; each later keyed section adds its own prefix to
            // keep its keys apart from these and from each other.
            items(resp.plans.size, key = { resp.plans[it].id }) { i -> PlanItemContent(resp.plans, picking, resp)(this, i) }
            // Only servers flagged premium are listed, so the section can be empty even when resp
            // has servers.
            val premSrv = resp.servers.filter { it.premium }
            if (premSrv.isNotEmpty()) {
                item { ServersTitle() }
                items(premSrv.size, key = { "ps" + premSrv[it].id }) { i ->
                    val s = premSrv[i]
                    Block { ServerRow(s, act, env, stopping) }
                }
            }
            if (resp.requests.isNotEmpty()) {
                item { RequestsTitle() }
                items(resp.requests.size, key = { "rq" + resp.requests[it].id }) { i -> PremiumRequestItem(resp.requests, act, env)(this, i) }
            }
            item { NotesTitle() }
            item { PremiumNotes(resp) }
            item { PerksTitle() }
            items(resp.perks.size, key = { "pk" + resp.perks[it].title }) { i -> PerkItemContent(resp.perks)(this, i) }
            item { PremiumBlock(resp) }
            if (resp.payments.isNotEmpty()) {
                item { PaymentsTitle() }
                items(resp.payments.size, key = { "pay" + resp.payments[it].id }) { i -> PaymentItemContent(resp.payments)(this, i) }
            }
        }
    }
}

/** Your own Premium, in the hero: plan and date, with Stop (asks first) or Resume. */
@Composable
private fun PremiumHeader(resp: PremiumResp, act: (suspend () -> String) -> Unit, env: Env, stopping: MutableState<Pair<String, String>?>) = Hero {
    // A null mine means no personal Premium: the large text reads "Not yet", the hint points to
    // the plans, and no button is shown.
    val mine = resp.mine
    Text("YOUR PREMIUM", color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    Text(mine?.plan ?: "Not yet", color = Color.White, style = MaterialTheme.typography.displaySmall)
    // until is cut to its first ten characters; when it is null the text would be "Renews " and
    // trimEnd leaves just "Renews".
    Text(
        when {
            mine == null -> "Pick a plan below, for yourself or for a server."
            else -> "Renews ${mine.until?.take(10) ?: ""}".trimEnd()
        },
        color = Color.White.copy(alpha = 0.88f),
    )
    if (mine != null) {
        Spacer(Modifier.height(6.dp))
        // Resume goes through act with requestPremium, while Stop calls no API: it only stores
        // "user" with an empty id in stopping.
        if (mine.cancelled) TextButton({ act { requestPremium(env) } }) { Text("Resume", color = Color.White, fontWeight = FontWeight.Bold) }
        else TextButton({ stopping.value = "user" to "" }) { Text("Stop", color = Color.White, fontWeight = FontWeight.Bold) }
    }
}

/** The currency the prices are shown in; picking one reloads the page in it. */
@Composable
private fun PremiumStatus(resp: PremiumResp, cur: MutableState<String?>) {
    // Each currency code serves as both the chip's value and its label; choosing one only writes
    // cur.
    ChipRow(resp.currencies.map { it.code to it.code }, resp.currency) { cur.value = it }
}

@Composable
private fun ServersTitle() = SectionHeader("Servers with Premium")

/** A server's Premium: until when, with Stop (asks first) or Resume; lifetime Premium has neither. */
@Composable
private fun ServerRow(s: PremiumServer, act: (suspend () -> String) -> Unit, env: Env, stopping: MutableState<Pair<String, String>?>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(s.name, fontWeight = FontWeight.SemiBold)
            // The else branch covers the whole concatenation, so lifetime servers show just
            // "Lifetime" with no date, and others show "Ends " or "Renews " plus the first ten
            // characters of until.
            Text(
                if (s.lifetime) "Lifetime" else (if (s.cancelled) "Ends " else "Renews ") + (s.until?.take(10) ?: ""),
                color = muted, style = MaterialTheme.typography.bodySmall,
            )
        }
        if (!s.lifetime) {
            // A server is resumed directly through resumePremium with scope "server" and its id;
            // Stop again only records the pair in stopping.
            if (s.cancelled) TextButton({ act { env.api.resumePremium("server", s.id) } }) { Text("Resume", color = accent) }
            else TextButton({ stopping.value = "server" to s.id }) { Text("Stop", color = danger) }
        }
    }
}

@Composable
private fun RequestsTitle() = SectionHeader("Requests")

@Composable
private fun NotesTitle() = SectionHeader("How it works")

@Composable
private fun PremiumNotes(resp: PremiumResp) = Block {
    // The lifetime line interpolates left and pool, so it reads, for example, "3 of 10 left".
    listOf(
        "Premium for you works in every server you’re in, for your own perks.",
        "Premium for a server covers everyone in it.",
        "Lifetime is for servers only: ${resp.lifetime.left} of ${resp.lifetime.pool} left.",
    ).forEach { Text("• $it", color = muted, style = MaterialTheme.typography.bodySmall) }
}

@Composable
private fun PerksTitle() = SectionHeader("What you get")

@Composable
private fun PaymentsTitle() = SectionHeader("Payments")
