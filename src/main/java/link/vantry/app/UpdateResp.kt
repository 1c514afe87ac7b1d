/*
 * Serializable update-check result; any omitted field decodes to its false or null default.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class UpdateResp(
    val available: Boolean = false,
    val required: Boolean = false,
    val latest: LatestApk? = null,
)
