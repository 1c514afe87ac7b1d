/*
 * Serializable level and xp pair, each defaulting to zero when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LevelDto(val level: Int = 0, val xp: Long = 0)
