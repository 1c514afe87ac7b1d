/*
 * Serializable holder for moderation cases and warnings; either list decodes as empty when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ModerationResp(
    val cases: List<ModCase> = emptyList(),
    val warnings: List<WarningDto> = emptyList(),
)
