/*
 * Serializable record whose defaults let absent keys decode as empty text, null or false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class WItem(
    val text: String = "", val path: String? = null, val url: String? = null,
    val danger: Boolean = false, val on: Boolean = false, val value: String = "", val label: String = ""
)
