/*
 * Serializable pair of integers, left and pool; fields missing from input decode as zero.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Lifetime(
    val left: Int = 0,
    val pool: Int = 0
)
