package link.vantry.app

import kotlinx.serialization.Serializable

/** An active standing entry for one server. */
@Serializable
data class StandingActive(
    val server: String = "",
    val kind: String = "",
    val until: String? = null,
)
