package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * One API field/control. Every property has a default, so an omitted key decodes to that default.
 *
 * `kind` is stored as a String, not an enum.
 */
@Serializable
data class WField(
    val kind: String = "",
    val name: String = "",
    val label: String = "",
    val value: String = "",
    val multiline: Boolean = false,
    val placeholder: String? = null,
    val inputType: String = "text",
    val min: Double? = null,
    val max: Double? = null,
    val step: Double? = null,
    val required: Boolean = false,
    val hint: String? = null,
    val checked: Boolean = false,
    val disabled: Boolean = false,
    val options: List<WOpt> = emptyList(),
    val multiple: Boolean = false,
    val values: List<String> = emptyList(),
    val text: String = "",
)
