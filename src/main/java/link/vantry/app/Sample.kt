package link.vantry.app

import kotlinx.serialization.Serializable

/**
 * One sample taken at [at]. Both metrics are nullable and may be absent.
 */
@Serializable
data class Sample(
  val at: Long,
  val cpu: Double? = null,
  val memMb: Double? = null,
)
