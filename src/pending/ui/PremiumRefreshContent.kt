package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.Pair

import link.vantry.app.PlanDto
import link.vantry.app.PremiumResp

/** List shown inside the premium screen's pull-to-refresh box. */
private class PremiumRefreshContent(
    private val resp: PremiumResp,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val stopping: MutableState<Pair<String, String>?>,
    private val cur: MutableState<String>,
    private val picking: MutableState<PlanDto?>,
) {
    @Composable
    fun BoxScope.Content() {
        // Content is a BoxScope extension, so it can only be called inside a Box, such as the
        // pull-to-refresh container.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { PremiumHeader(resp, act, env, stopping) }
            item { PremiumStatus(resp, cur) }
            // Lazy keys must be unique across the whole list, so other sections prefix their ids;
            // plans use the bare id.
            items(resp.plans.size, key = { resp.plans[it].id }) { i -> PlanRow(resp.plans, i, picking, resp) }
            val premSrv = resp.servers.filter { it.premium }
            if (premSrv.isNotEmpty()) {
                item { ServersTitle() }
                items(premSrv.size, key = { "ps" + premSrv[it].id }) { i ->
                    val s = premSrv[i]
                    Block { ServerRow(s, act, env, stopping) }
                }
            }
            // Section titles appear only when their list has entries; notes and perks titles are
            // always shown.
            if (resp.requests.isNotEmpty()) {
                item { RequestsTitle() }
                items(resp.requests.size, key = { "rq" + resp.requests[it].id }) { i -> RequestRow(resp.requests, i, act, env) }
            }
            item { NotesTitle() }
            item { PremiumNotes(resp) }
            item { PerksTitle() }
            // Perks are keyed by title, so two perks with the same title would repeat a key.
            items(resp.perks.size, key = { "pk" + resp.perks[it].title }) { i -> PerkRow(resp.perks, i) }
            item { PremiumFooter(resp) }
            if (resp.payments.isNotEmpty()) {
                item { PaymentsTitle() }
                items(resp.payments.size, key = { "pay" + resp.payments[it].id }) { i -> PaymentRow(resp.payments, i) }
            }
        }
    }
}
