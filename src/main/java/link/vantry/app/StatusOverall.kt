/*
 * Serializable overall status holding a state string, which defaults to "up", and a label, which
 * defaults to empty.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StatusOverall(
    val state: String = "up",
    val label: String = "",
)
