/*
 * Serializable server entry; any field missing from decoded input takes its default, so canAppeal
 * is then false.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class AppealServer(
    val id: String = "",
    val name: String = "",
    val canAppeal: Boolean = false,
    val why: String? = null,
)
