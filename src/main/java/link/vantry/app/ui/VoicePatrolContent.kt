/*
 * Renders the voice patrol screen from a Load state: a spinner while the first fetch runs, an
 * error view with retry when no data arrived, and otherwise a pull-to-refresh list. The list holds
 * a header, a filter row, an empty-state message when there are no incidents, then one row per
 * incident. Callbacks and the shared mutable states are handed down unchanged to the header,
 * filter and incident rows, so they all read and write the same values.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.Incident
import link.vantry.app.VoicePatrolResp

/**
 * picking, onlyReview and confirm are owned by the caller; this class only passes them on to child
 * composables.
 */
internal class VoicePatrolContent(private val load: Load<VoicePatrolResp>, private val reload: () -> Unit, private val act: (suspend () -> String) -> Unit, private val env: Env, private val serverId: String, private val onSettings: () -> Unit, private val picking: MutableState<Boolean>, private val onlyReview: MutableState<Boolean>, private val confirm: MutableState<Pair<Incident, String>?>) {
    @Composable operator fun invoke(pad: PaddingValues) {
        Box(Modifier.padding(pad)) {
            val data = load.data
            when {
                // Loading is checked before the error branch, so a fetch with no data yet shows
                // the spinner rather than a stale error.
                data == null && load.loading -> Loading()
                // A null error message falls back to an empty string.
                data == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Content is called inside the header's scope through with.
                        item { with(VoicePatrolHeader(data, onSettings, act, env, serverId, picking)) { Content() } }
                        item { VoicePatrolFilters(onlyReview).Content() }
                        // The header and filters still render above this message.
                        if (data.incidents.isEmpty()) item { EmptyState("Nothing flagged in the last hour.") }
                        // Rows are keyed by incident id, so they keep their state across
                        // refreshes; duplicate ids would make LazyColumn throw.
                        items(data.incidents.size, key = { data.incidents[it].id }, itemContent = IncidentItemContent(data.incidents, act, env, serverId, confirm))
                    }
                }
            }
        }
    }
}
