/*
 * Serializable wrapper for a list of Board values, empty when the field is absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class BoardsResp(val boards: List<Board> = emptyList())
