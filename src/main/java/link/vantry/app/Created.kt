/*
 * Serializable result with ok, uuid, message and error; absent fields decode as false or null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Created(
    val ok: Boolean = false,
    val uuid: String? = null,
    val message: String? = null,
    val error: String? = null,
)
