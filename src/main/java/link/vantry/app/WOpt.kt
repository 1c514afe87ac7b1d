/*
 * Serializable value and label pair; absent keys decode as empty strings, disabled false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class WOpt(val value: String = "", val label: String = "", val disabled: Boolean = false)
