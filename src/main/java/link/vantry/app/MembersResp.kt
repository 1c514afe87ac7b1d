/*
 * Serializable response pairing a query string with its MemberHit results.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so an empty object decodes to a blank query with no results.
 */
@Serializable data class MembersResp(val query: String = "", val results: List<MemberHit> = emptyList())
