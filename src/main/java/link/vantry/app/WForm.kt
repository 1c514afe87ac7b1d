/*
 * Serializable form model grouping action, method, hidden string lists, fields and buttons.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * An omitted method decodes as "post", and omitted lists decode as empty.
 */
@Serializable
data class WForm(
    val action: String = "",
    val method: String = "post",
    val hidden: List<List<String>> = emptyList(),
    val fields: List<WField> = emptyList(),
    val buttons: List<WButton> = emptyList(),
)
