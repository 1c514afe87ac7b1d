/*
 * Serializable host usage figures; each metric is nullable, defaulting to null when omitted.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostStats(
    val cpu: Double? = null,
    val memBytes: Double? = null,
    val diskBytes: Double? = null,
)
