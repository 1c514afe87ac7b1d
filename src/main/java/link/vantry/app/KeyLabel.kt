package link.vantry.app

import kotlinx.serialization.Serializable

// A key paired with its label (empty if none).
@Serializable
data class KeyLabel(
    val key: String = "",
    val label: String = "",
)
