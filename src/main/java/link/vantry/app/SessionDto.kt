package link.vantry.app

import kotlinx.serialization.Serializable

/** 세션 1건. handle = 세션 식별자. [current] true = 현재 기기의 세션.
 *  [app] = 앱 세션 여부.
 *
 *  [device] = 디바이스 라벨. [label] = 사용자 지정 별칭(없으면 null). */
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
