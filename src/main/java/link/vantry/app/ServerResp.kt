/*
 * Serializable response pairing a ServerInfo with groups and features lists, either of which
 * decodes as empty when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ServerResp(val server: ServerInfo, val groups: List<Group> = emptyList(), val features: List<Feature> = emptyList())
