/*
 * Holds a job reply: status text, an optional raw JSON result and an optional error.
 */
package link.vantry.app

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class JobResp(
    val status: String = "",
    val result: JsonElement? = null,
    val error: String? = null,
)
