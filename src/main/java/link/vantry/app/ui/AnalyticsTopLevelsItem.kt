/*
 * Adds the top-levels list to a lazy list as one item wrapped in Block.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyListScope

import link.vantry.app.AnalyticsResp

fun LazyListScope.AnalyticsTopLevelsItem(resp: AnalyticsResp) {
    item { Block { AnalyticsTopLevelsContent(resp) } }
}
