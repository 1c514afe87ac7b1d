/*
 * Decodes the server's backup list response; any absent field falls back to zero, false or an
 * empty list.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class BackupsResp(
    val max: Int = 0,
    val canCreate: Boolean = false,
    val backups: List<BackupDto> = emptyList(),
)
