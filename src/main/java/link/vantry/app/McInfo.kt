/*
 * Bundles two boolean flags, a McSettings value and several string and McAction lists into one
 * serializable data class.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent keys, and McInfo() gives false flags
 * and empty lists.
 */
@Serializable
data class McInfo(
    val canEdit: Boolean = false,
    val canCommand: Boolean = false,
    val settings: McSettings = McSettings(),
    val types: List<String> = emptyList(),
    val difficulties: List<String> = emptyList(),
    val modes: List<String> = emptyList(),
    val levelTypes: List<String> = emptyList(),
    val actions: List<McAction> = emptyList(),
)
