package link.vantry.app

import kotlinx.serialization.Serializable

/** Lenient: missing fields default to enabled, 0, empty lists and a null link. */
@Serializable
data class ReferralsResp(
    val enabled: Boolean = true,
    val link: String? = null,
    val balance: Int = 0,
    val rules: RefRules = RefRules(),
    val targets: List<RefTarget> = emptyList(),
    val servers: List<RefServer> = emptyList(),
    val people: Int = 0,
    val history: List<RefHistory> = emptyList(),
)
