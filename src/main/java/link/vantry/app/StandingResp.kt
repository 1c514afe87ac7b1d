package link.vantry.app

import kotlinx.serialization.Serializable

/** A player's standing: global ban flag, active entries, cases and warnings. */
@Serializable
data class StandingResp(
    val globalBan: Boolean = false,
    val active: List<StandingActive> = emptyList(),
    val cases: List<StandingCase> = emptyList(),
    val warnings: List<StandingWarn> = emptyList(),
    val web: String = "",
)
