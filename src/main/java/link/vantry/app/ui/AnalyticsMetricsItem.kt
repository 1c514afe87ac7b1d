/*
 * Adds the metrics chart to a lazy list as one item wrapped in Block, passing the caller's metric
 * state straight through.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import link.vantry.app.AnalyticsResp

fun LazyListScope.AnalyticsMetricsItem(resp: AnalyticsResp, metric: MutableState<String>) {
    item { Block { AnalyticsMetricsContent(resp, metric) } }
}
