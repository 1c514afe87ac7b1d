/*
 * Serializable discovery result holding tag strings and listed servers, with both lists empty when
 * absent from input.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverResp(
    val tags: List<String> = emptyList(),
    val servers: List<ListedServer> = emptyList(),
)
