/*
 * Serializable button model whose defaults let absent keys still decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class WButton(
    val label: String = "",
    val name: String? = null,
    val value: String? = null,
    val danger: Boolean = false,
)
