/*
 * Carries a serializable page response: status flags, optional texts, a title and a list of
 * blocks.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes, getting false, null, "" or
 * empty.
 */
@Serializable
data class PageResp(
    val ok: Boolean = false,
    val error: String? = null,
    val confirm: Boolean = false,
    val message: String? = null,
    val path: String? = null,
    val title: String = "",
    val blocks: List<WBlock> = emptyList(),
    val external: String? = null,
)
