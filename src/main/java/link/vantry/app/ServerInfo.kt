/*
 * Holds one server's serializable data, and decoding accepts input that leaves out the defaulted
 * fields.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * An absent botOnline decodes as true, not false.
 */
@Serializable
data class ServerInfo(
    val id: String,
    val name: String,
    val icon: String? = null,
    val staffAccess: Boolean = false,
    val stats: Stats? = null,
    val botOnline: Boolean = true,
    val web: String = "",
)
