package link.vantry.app

import kotlinx.serialization.Serializable

/** One feature entry. */
@Serializable
data class Feature(
    val key: String,
    val label: String,
    val blurb: String = "",
    val on: Boolean? = null,
    val group: String = "more",
    val icon: String = "",
    val color: String = "#7C8CFF",
    val settings: Boolean = false,
    val web: String = "",
)
