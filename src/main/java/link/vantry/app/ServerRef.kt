package link.vantry.app

import kotlinx.serialization.Serializable

/** Reference to a server. */
@Serializable
data class ServerRef(
    val uuid: String,
    val name: String = "",
)
