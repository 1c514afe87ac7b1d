/*
 * Serializable reward state; absent keys decode as switched off, with credits 1.0.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Rewards(
    val on: Boolean = false,
    val credits: Double = 1.0,
    val dailyCap: Int = 0,
    val today: Int = 0,
)
