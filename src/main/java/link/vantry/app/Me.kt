/*
 * Serializable record pairing a Person with staff and premium flags, permission strings, and
 * security and link details.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * Only user must be present when decoding; any other missing field takes its default shown here.
 */
@Serializable
data class Me(
    val user: Person,
    val staff: Boolean = false,
    val perms: List<String> = emptyList(),
    val premium: Boolean = false,
    val security: SecurityDto? = null,
    val links: LinksDto = LinksDto(),
)
