/*
 * Serializable group record; key and name are required, while a missing icon becomes empty.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Group(val key: String, val name: String, val icon: String = "")
