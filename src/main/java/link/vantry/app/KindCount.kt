package link.vantry.app

import kotlinx.serialization.Serializable

// One kind's count.
@Serializable
data class KindCount(
    val kind: String,
    val count: Int = 0,
)
