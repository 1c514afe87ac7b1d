package link.vantry.app

import kotlinx.serialization.Serializable

// Serializable block. `t` is the block kind; fields missing from the input
// take their default values when decoding.
@Serializable
data class WBlock(
    val t: String = "",
    val text: String = "",
    val sub: String? = null,
    val small: Boolean = false,
    val tone: String = "",
    val title: String? = null,
    val pills: List<WPill> = emptyList(),
    val path: String? = null,
    val url: String? = null,
    val actions: List<WForm> = emptyList(),
    val links: List<WItem> = emptyList(),
    val image: String? = null,
    val head: List<String> = emptyList(),
    val rows: List<WRow> = emptyList(),
    val items: List<WItem> = emptyList(),
    val form: WForm? = null,
    val src: String? = null,
    val blocks: List<WBlock> = emptyList(),
)
