/*
 * Serializable response data describing account protection state: password, TOTP, MFA, recovery
 * codes, passkeys and freshness window.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a payload that omits any of
 * them.
 */
@Serializable data class ProtectResp(
    val password: Boolean = false,
    val passwordSetAt: String? = null,
    val totp: Boolean = false,
    val mfa: Boolean = false,
    val recoveryLeft: Int = 0,
    val passkeys: List<ProtectKey> = emptyList(),
    val maxPasskeys: Int = 10,
    val setup: TotpSetup? = null,
    val staffNeedsMfa: Boolean = false,
    val email: MaskedEmail? = null,
    val confirmWith: String? = null,
    val fresh: Boolean = false,
    val freshMinutes: Int = 15,
)
