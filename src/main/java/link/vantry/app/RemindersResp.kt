/*
 * Serializable pair of reminder lists, and either list decodes as empty when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable data class RemindersResp(
    val active: List<ReminderDto> = emptyList(),
    val recent: List<ReminderDto> = emptyList(),
)
