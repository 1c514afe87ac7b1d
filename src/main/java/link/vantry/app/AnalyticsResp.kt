/*
 * Carries an analytics response as a serializable data class of daily stats, totals, rankings and
 * automod counts.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode to empty values.
 */
@Serializable
data class AnalyticsResp(
    val days: List<DayStat> = emptyList(),
    val totals: Totals = Totals(),
    val topLevels: List<Ranked> = emptyList(),
    val topVoice: List<Ranked> = emptyList(),
    val automod: List<KindCount> = emptyList(),
    val web: String = "",
)
