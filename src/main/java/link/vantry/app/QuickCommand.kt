/*
 * Serializable command and label strings; neither has a default, so both must be present when
 * decoding.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class QuickCommand(val command: String, val label: String)
