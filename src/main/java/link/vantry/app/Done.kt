/*
 * Serializable outcome record where absent fields default, so missing ok or confirm read as false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Done(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val confirm: Boolean = false,
)
