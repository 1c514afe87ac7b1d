/*
 * Serializable premium record; absent keys decode as null until, empty plan and not cancelled.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class MyPremium(
    val until: String? = null,
    val plan: String = "",
    val cancelled: Boolean = false,
)
