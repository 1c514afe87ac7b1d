/*
 * Serializable options carrying an open flag, balance text and lists of locations, templates and
 * plans.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class NewServerOpts(
    val open: Boolean = true,
    val balance: String = "",
    val locations: List<String> = emptyList(),
    val templates: List<TemplateOpt> = emptyList(),
    val plans: List<PlanOpt> = emptyList(),
)
