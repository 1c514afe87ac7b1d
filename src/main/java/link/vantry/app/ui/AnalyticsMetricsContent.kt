/*
 * Renders a metric picker and a bar chart of that metric over the days of an AnalyticsResp. The
 * chips write the chosen key into the metric state owned by the caller. On recomposition that key
 * selects which per-day field feeds the chart. Values are scaled against the largest one and drawn
 * as one bar per day, with the first day's label and "today" under the chart.
 */
package link.vantry.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import link.vantry.app.AnalyticsResp

@Composable
internal fun AnalyticsMetricsContent(
    d: AnalyticsResp,
    metric: MutableState<String>,
) {
    Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each chip key must match a branch of the when below. A click sets the shared state, and
        // the content recomposes with the new series.
        listOf("messages" to "Messages", "joins" to "Joins", "leaves" to "Leaves",
                        "commands" to "Commands", "automod" to "AutoMod")
                .forEach { (key, label) ->
                    FilterChip(
                            selected = metric.value == key,
                            onClick = { metric.value = key },
                            label = { Text(label) },
                            colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = accent.copy(0.25f),
                                    selectedLabelColor = ink,
                            )
                    )
                }
    }
    Spacer(Modifier.height(12.dp))

    val days = d.days
    val values = days.map {
        // Any key not listed here, including one set outside these chips, falls back to messages.
        when (metric.value) {
            "joins" -> it.joins
            "leaves" -> it.leaves
            "commands" -> it.commands
            "automod" -> it.automod
            else -> it.messages
        }
    }
    // The floor of 1 keeps the division below defined when every value is 0 or there are no days;
    // bars then get height 0 and only the tracks show.
    val max = (values.maxOrNull() ?: 0).coerceAtLeast(1)

    // Bar chart of the selected metric per day, each bar drawn over a faint full-height track.
    Canvas(Modifier.fillMaxWidth().height(150.dp)) {
        // Each day gets an equal-width slot. With no days this divides by zero, but the loop below
        // then draws nothing.
        val barW = size.width / values.size
        val accentBrush = Brush.verticalGradient(listOf(accent2, Color(0xFF3B82F6)))
        values.forEachIndexed { i, v ->
            val h = (v.toFloat() / max) * (size.height - 4f)
            drawRoundRect(
                    color = Color.White.copy(0.05f),
                    topLeft = Offset(i * barW + 0.18f * barW, 0f),
                    size = Size(barW * 0.64f, size.height),
                    cornerRadius = CornerRadius(8f, 8f)
            )
            // A zero-height bar is skipped, so days with value 0 show only their track.
            if (h > 0f) {
                drawRoundRect(
                        brush = accentBrush,
                        topLeft = Offset(i * barW + 0.18f * barW, size.height - h),
                        size = Size(barW * 0.64f, h),
                        cornerRadius = CornerRadius(8f, 8f)
                )
            }
        }
    }
    Row {
        Text(
                d.days.firstOrNull()?.day?.drop(5) ?: "",
                Modifier.weight(1f),
                color = dim,
                style = MaterialTheme.typography.labelSmall
        )
        Text("today", color = dim, style = MaterialTheme.typography.labelSmall)
    }
}
