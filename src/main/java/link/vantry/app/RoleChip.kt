package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * A role label with a display name and a hex colour string.
 */
@Serializable
data class RoleChip(
  val name: String,
  val color: String = "#99AAB5",
)
