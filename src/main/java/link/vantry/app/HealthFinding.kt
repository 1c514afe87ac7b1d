/*
 * Serializable finding record where only key is required and the rest default to empty or null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HealthFinding(
    val key: String,
    val severity: String = "",
    val title: String = "",
    val detail: String = "",
    val feature: String? = null,
)
