/*
 * Holds a serializable action; only key is required, label and needs have defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class McAction(val key: String, val label: String = "", val needs: String? = null)
