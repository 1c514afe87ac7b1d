package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only key is required; every other field falls back to its default when absent.
 */
@Serializable
data class TemplateOpt(
    val key: String,
    val name: String = "",
    val description: String = "",
    val kind: String = "",
    /** Minimum memory in MB for this template. 0 = no floor. */
    val minMemoryMb: Int = 0,
    /** False when this template can't be picked. Defaults true when the
     *  field is missing. */
    val available: Boolean = true,
)
