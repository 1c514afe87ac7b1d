package link.vantry.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Instances can be passed directly as a DrawScope draw block, redrawing with the constructor's
 * values.
 */
class SpendChartDrawer<T>(
    private val days: List<T>,
    private val mapper: (T) -> Double,
    private val barColor: Color,
    private val gap: Float,
    private val maxValue: Double,
    private val lineColor: Color,
) : (DrawScope) -> Unit by { scope -> drawSpendChart(days, mapper, barColor, gap, maxValue, lineColor, scope) }
