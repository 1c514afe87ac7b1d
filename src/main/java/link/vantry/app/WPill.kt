package link.vantry.app

import kotlinx.serialization.Serializable

/** A small badge: text with a tone. */
@Serializable
data class WPill(val text: String = "", val tone: String = "info")
