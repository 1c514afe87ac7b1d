/*
 * Serializable size and bits pair; both have defaults, so either may be missing when decoding.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class QrGrid(val size: Int = 0, val bits: String = "")
