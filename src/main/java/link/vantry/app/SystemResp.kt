/*
 * Carries a serializable status snapshot: warnings, Discord, process, machine and Lavalink node
 * health.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key yields empty lists, null or "".
 */
@Serializable
data class SystemResp(
    val warnings: List<SysWarning> = emptyList(),
    val discord: DiscordHealth? = null,
    val bot: ProcHealth? = null,
    val dashboard: ProcHealth? = null,
    val machine: MachineHealth? = null,
    val lavalink: List<LavalinkNode> = emptyList(),
    val web: String = "",
)
