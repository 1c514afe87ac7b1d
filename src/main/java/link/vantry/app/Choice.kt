/*
 * Serializable value pairing an op string with a label string.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Choice(val op: String, val label: String)
