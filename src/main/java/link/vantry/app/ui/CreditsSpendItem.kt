/*
 * Shows the 30-day spend card as a lazy-list item: a summary line, then a bar chart that
 * SpendChartDrawer draws from resp.days scaled to the largest day, then a row of axis labels.
 */
package link.vantry.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.CreditsResp

/** 30-day spend block: summary line, daily bar chart, and the x-axis labels. */
internal class CreditsSpendItem(private val resp: CreditsResp) {
    @Composable operator fun invoke(scope: LazyItemScope) {
    Block {
        Text(
            "Spent in the last 30 days: " + resp.spent30,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(8.dp))
        // maxOf here and first() below both throw if days is empty. The 0.001 floor keeps the
        // divisor positive, so a month of all-zero days draws no bars instead of dividing by zero.
        val max = resp.days.maxOf { it.credits }.coerceAtLeast(0.001)
        // Bars are inset 1px per side, so a 10px slot gives an 8px bar starting at i*10+1.
        Canvas(Modifier.fillMaxWidth().height(80.dp), onDraw = SpendChartDrawer(resp.days, { it.credits }, accent, 1f, max, line))
        Row {
            // Drops the first five characters of the oldest day's string. The weighted Text takes
            // the spare width, which pushes "today" to the right edge.
            Text(
                resp.days.first().day.drop(5),
                color = dim,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.weight(1f)
            )
            Text("today", color = dim, style = MaterialTheme.typography.labelSmall)
        }
    }
}
}
