/*
 * Shows a "Top levels" title and then one PersonRow per topLevels entry, ranked from 1 in the
 * order the response gives.
 */
package link.vantry.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import link.vantry.app.AnalyticsResp

@Composable
internal fun AnalyticsTopLevelsContent(d: AnalyticsResp) {
    Text("Top levels", style = MaterialTheme.typography.titleMedium)
    d.topLevels.forEachIndexed { i, p ->
        PersonRow(i + 1, p.name, p.picture, p.value)
    }
}
