package link.vantry.app

import kotlinx.serialization.Serializable

/** One session. handle = the session's id. [current] true = this device's session.
 *  [app] = whether it is an app session.
 *
 *  [device] = the device label. [label] = the user's own name for it (null if none). */
@Serializable
data class SessionDto(
    val handle: String,
    val current: Boolean = false,
    val app: Boolean = false,
    val device: String = "",
    val label: String? = null,
    val ip: String? = null,
    val createdAt: String? = null,
    val lastSeenAt: String? = null,
)
