/*
 * Serializable id and name pair; missing keys fall back to defaults when decoded.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class RefTarget(
    val id: String = "",
    val name: String = ""
)
