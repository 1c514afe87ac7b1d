package link.vantry.app

import kotlinx.serialization.Serializable

// --- 서버 목록 ---

@Serializable
data class ServersResp(
    val servers: List<ServerSummary> = emptyList(),
    val botOnline: Boolean = true,
)
