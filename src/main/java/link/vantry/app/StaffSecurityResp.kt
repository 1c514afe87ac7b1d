/*
 * Serializable response holding kind counts, staff events and a web string, each falling back to
 * empty when missing.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class StaffSecurityResp(val kinds: List<KindCount> = emptyList(), val events: List<StaffEvent> = emptyList(), val web: String = "")
