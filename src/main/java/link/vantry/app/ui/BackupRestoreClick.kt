/*
 * Click handler that stores the clicked backup's id in shared Compose state, marking it for
 * restore.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.BackupDto

internal class BackupRestoreClick(
    private val backup: BackupDto,
    private val restoring: MutableState<Int?>,
) : () -> Unit {

    override fun invoke() { restoring.value = backup.id }
}
