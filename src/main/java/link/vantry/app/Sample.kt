package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * One sample taken at [at]. Both metrics are nullable and may be absent.
 */
@Serializable
public data class Sample(
  public val at: Long,
  public val cpu: Double? = null,
  public val memMb: Double? = null,
)
