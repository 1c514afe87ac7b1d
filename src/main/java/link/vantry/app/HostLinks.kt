package link.vantry.app

import kotlinx.serialization.Serializable

/** Links of a host. Every field defaults to an empty string. */
@Serializable
data class HostLinks(
    val web: String = "",
    val create: String = "",
    val credits: String = "",
)
