/*
 * Models a host's detail response as a serializable record, carrying ownership, pin and suspension
 * flags alongside nested plan, notes, startup, webhook, transfer and support sections.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any of them;
 * the nullable sections then stay null rather than becoming empty objects.
 */
@Serializable
data class HostMoreResp(
    val owner: Boolean = false,
    val uuid: String = "",
    val name: String = "",
    val pinned: Boolean = false,
    val planKey: String = "",
    val details: HostDetails = HostDetails(),
    val startup: StartupDto? = null,
    val notes: NotesDto = NotesDto(),
    val webhook: WebhookDto? = null,
    val transfer: TransferDto? = null,
    val plans: List<HostPlanDto> = emptyList(),
    val support: SupportAccessDto? = null,
    val suspended: Boolean = false,
    val suspendedReason: String? = null,
)
