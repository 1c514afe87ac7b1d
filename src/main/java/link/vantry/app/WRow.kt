package link.vantry.app

import kotlinx.serialization.Serializable

/** One row: cells, an optional path, actions. */
@Serializable
data class WRow(
    val cells: List<String> = emptyList(),
    val path: String? = null,
    val actions: List<WForm> = emptyList(),
)
