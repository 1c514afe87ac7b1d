/*
 * Serializable counts, where any missing key decodes as zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Stats(
    val members: Int = 0,
    val channels: Int = 0,
    val roles: Int = 0,
    val boosts: Int = 0,
)
