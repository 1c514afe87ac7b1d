/*
 * Serializable host settings record; every property has a default, so keys missing from the input
 * decode without failing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostSettingsResp(
    val owner: Boolean = false,
    val name: String = "",
    val state: String = "",
    val type: String = "",
    val env: String? = null,
    val tokenSet: Boolean = false,
    val minecraft: McInfo? = null,
)
