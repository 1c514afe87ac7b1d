/*
 * Holds a host's balance, hourly rate, server limits, server lists, offers, rewards and links as
 * one immutable value that kotlinx.serialization encodes and decodes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks any key still decodes to a usable value.
 */
@Serializable
data class HostHome(
    val open: Boolean = true,
    val preview: Boolean = false,
    val balance: String = "0",
    val perHour: String = "0",
    val runway: String? = null,
    val maxServers: Int = 0,
    val servers: List<HostCard> = emptyList(),
    val shared: List<HostCard> = emptyList(),
    val offers: Int = 0,
    val rewards: Rewards = Rewards(),
    val links: HostLinks = HostLinks(),
)
