package link.vantry.app

import kotlinx.serialization.Serializable

// --- server list ---

@Serializable
data class ServersResp(
    val servers: List<ServerSummary> = emptyList(),
    val botOnline: Boolean = true,
)
