/*
 * Serializable record of one member warning, identified by id.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing reason or moderator decodes as empty, and a missing at as null.
 */
@Serializable
data class MemberWarn(val id: Int, val reason: String = "", val moderator: String = "", val at: String? = null)
