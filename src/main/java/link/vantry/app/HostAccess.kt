package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class HostAccess(
    val owner: Boolean = false,
    val staff: Boolean = false,
    val control: Boolean = false,
    val console: Boolean = false,
    val files: Boolean = false,
    val backups: Boolean = false,
    val needReason: Boolean = false,
    val support: Boolean = false,
)
