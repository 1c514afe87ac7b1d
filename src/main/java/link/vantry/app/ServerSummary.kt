/*
 * Serializable server summary where only id and name are required; absent fields decode as null,
 * except botIn, which defaults to true.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class ServerSummary(
    val id: String,
    val name: String,
    val icon: String? = null,
    val botIn: Boolean = true,
    val status: CardStatus? = null,
    val invite: String? = null,
)
