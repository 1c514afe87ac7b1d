/*
 * Carries a fixed set of configuration values as one immutable value that kotlinx.serialization
 * can encode and decode.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any field missing from the input with it; both
 * lists default to empty rather than null.
 */
@Serializable
data class McSettings(
    val type: String = "PAPER",
    val version: String = "LATEST",
    val motd: String = "",
    val maxPlayers: Int = 20,
    val difficulty: String = "easy",
    val mode: String = "survival",
    val pvp: Boolean = true,
    val onlineMode: Boolean = true,
    val allowFlight: Boolean = false,
    val hardcore: Boolean = false,
    val commandBlocks: Boolean = false,
    val viewDistance: Int = 10,
    val spawnProtection: Int = 16,
    val seed: String = "",
    val levelType: String = "normal",
    val whitelist: Boolean = false,
    val whitelistNames: List<String> = emptyList(),
    val ops: List<String> = emptyList(),
)
