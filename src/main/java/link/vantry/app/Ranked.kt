/*
 * Holds one serializable ranked entry in which only id is required.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Ranked(
    val id: String,
    val name: String = "",
    val avatar: String? = null,
    val value: String = "",
    val rank: Int = 0,
) {
    val picture: String? get() = avatar?.takeIf { it.startsWith("https://") }
}
