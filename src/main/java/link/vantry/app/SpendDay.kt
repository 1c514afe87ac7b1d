package link.vantry.app

import kotlinx.serialization.Serializable

/** Credit spend for one day. */
@Serializable
data class SpendDay(val day: String, val credits: Double = 0.0)
