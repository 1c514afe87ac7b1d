/*
 * Serializable set of four security flags; absent fields decode as false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class SecurityDto(
    val mfa: Boolean = false,
    val passkey: Boolean = false,
    val totp: Boolean = false,
    val password: Boolean = false,
)
