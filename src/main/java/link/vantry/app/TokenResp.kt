package link.vantry.app

import kotlinx.serialization.Serializable

/** Generic { ok, token|error } response shape. */
@Serializable
data class TokenResp(
    val ok: Boolean = false,
    val token: String? = null,
    val error: String? = null,
)
