/*
 * Holds a decoded reward-token reply; absent keys fall back to each field's default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class RewardTokenResp(
    val ok: Boolean = false,
    val token: String? = null,
    val credits: Double = 0.0,
    val left: Int = 0,
    val error: String? = null,
)
