/*
 * Holds a serializable voice patrol status with channels and incidents; each field has a default,
 * so input missing keys still decodes.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * An absent botOnline or review decodes as true, while an absent enabled or speechWorking decodes
 * as false.
 */
@Serializable data class VoicePatrolResp(
    val enabled: Boolean = false,
    val botOnline: Boolean = true,
    val review: Boolean = true,
    val listening: Listening? = null,
    val speechWorking: Boolean = false,
    val voiceChannels: List<Channel> = emptyList(),
    val incidents: List<Incident> = emptyList(),
)
