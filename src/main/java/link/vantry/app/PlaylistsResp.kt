/*
 * Wraps a list of PlaylistDto; a missing playlists field decodes as an empty list.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistsResp(
    val playlists: List<PlaylistDto> = emptyList()
)
