/*
 * Holds a punishment's kind plus optional until and reason strings; fields missing when
 * deserialized take these defaults.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ActivePunish(
    val kind: String = "",
    val until: String? = null,
    val reason: String? = null,
)
