/*
 * Draws a bar chart of per-day values on a Compose Canvas. SpendChartDrawer captures the data,
 * colors, inset and scale, and is passed directly as the Canvas onDraw lambda.
 */
package link.vantry.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Implements (DrawScope) -> Unit by delegating to a lambda, so each draw pass calls drawSpendChart
 * with the captured values.
 */
class SpendChartDrawer<T>(
    private val days: List<T>,
    private val mapper: (T) -> Double,
    private val barColor: Color,
    private val gap: Float,
    private val maxValue: Double,
    private val lineColor: Color,
) : (DrawScope) -> Unit by { scope -> drawSpendChart(days, mapper, barColor, gap, maxValue, lineColor, scope) }

/** One bar per day, [mapper]'s value against [maxValue], inset [gap] per side; a base line under them. */
private fun <T> drawSpendChart(days: List<T>, mapper: (T) -> Double, barColor: Color, gap: Float, maxValue: Double, lineColor: Color, scope: DrawScope) = with(scope) {
    // Each day gets an equal slot: a 300px width with 30 days gives 10px slots.
    val barW = size.width / days.size
    days.forEachIndexed { i, day ->
        val h = ((mapper(day) / maxValue).toFloat()) * size.height
        // Zero days draw nothing.
        if (h > 0f) drawRect(
            barColor,
            topLeft = Offset(i * barW + gap, size.height - h),
            size = Size((barW - 2 * gap).coerceAtLeast(1f), h)
        )
    }
    drawLine(
        lineColor,
        Offset(0f, size.height),
        Offset(size.width, size.height),
        strokeWidth = 1f
    )
}
