/*
 * Holds six integer rule settings that kotlinx.serialization fills, using zero for any missing
 * field.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class RefRules(
    val serverDays: Int = 0,
    val minMembers: Int = 0,
    val holdDays: Int = 0,
    val buyDays: Int = 0,
    val welcomeDays: Int = 0,
    val monthlyCap: Int = 0,
)
