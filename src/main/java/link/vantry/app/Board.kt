/*
 * Serializable board with a required key; title and Ranked rows default to empty when missing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Board(
    val key: String,
    val title: String = "",
    val rows: List<Ranked> = emptyList(),
)
