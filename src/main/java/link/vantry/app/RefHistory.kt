/*
 * Serializable history record whose fields all have defaults, so omitted keys still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class RefHistory(
    val what: String = "",
    val where: String? = null,
    val days: Int = 0,
    val at: String? = null,
)
