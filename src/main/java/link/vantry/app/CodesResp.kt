/*
 * Serializable response with status flags, optional message and error text, and a list of codes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode without error.
 */
@Serializable
data class CodesResp(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val confirm: Boolean = false,
    val codes: List<String> = emptyList(),
)
