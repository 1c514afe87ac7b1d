package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * A role label with a display name and a hex colour string.
 */
@Serializable
public data class RoleChip(
  public val name: String,
  public val color: String = "#99AAB5",
)
