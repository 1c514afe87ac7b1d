/*
 * Serializable playlist record; missing count, tracks or createdAt decode to their defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDto(
    val name: String,
    val count: Int = 0,
    val tracks: List<String> = emptyList(),
    val createdAt: String? = null
)
