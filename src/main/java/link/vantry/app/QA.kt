package link.vantry.app

import kotlinx.serialization.Serializable

// Defaults let frames with missing optional fields still decode.

@Serializable
data class QA(val q: String, val a: String = "")
