/*
 * Serializable reply holding an ok flag, an optional job number and error text, each with a
 * default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class JobRef(
    val ok: Boolean = false,
    val job: Int? = null,
    val error: String? = null,
)
