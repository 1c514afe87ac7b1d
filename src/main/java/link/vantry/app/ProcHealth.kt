/*
 * Serializable health readings; fields missing from input decode to zero, or to null for the two
 * optional ones.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ProcHealth(
    val uptimeS: Double = 0.0,
    val rss: Double = 0.0,
    val cpuPct: Double? = null,
    val loopP99: Double? = null,
)
