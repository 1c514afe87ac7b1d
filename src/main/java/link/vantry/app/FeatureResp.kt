package link.vantry.app

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// Response of a feature fetch: the feature, its items and status flags.
@Serializable
data class FeatureResp(
    val ok: Boolean = true,
    val feature: Feature? = null,
    val items: List<JsonObject> = emptyList(),
    val moreOnWeb: Boolean = false,
    val botOnline: Boolean = true,
    val pickersFromCache: Boolean = false,
    val message: String? = null,
    val warnings: List<String> = emptyList(),
    val error: String? = null,
)
