package link.vantry.app

import kotlinx.serialization.Serializable

/** One numbered case on a server. */
@Serializable
data class StandingCase(
    val server: String = "",
    val number: Int = 0,
    val action: String = "",
    val reason: String? = null,
    val active: Boolean = true,
    val at: String? = null,
)
