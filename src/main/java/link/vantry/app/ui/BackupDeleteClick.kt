/*
 * Click handler that stores the clicked backup's id in shared Compose state, marking it for
 * deletion.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.BackupDto

internal class BackupDeleteClick(
    private val backup: BackupDto,
    private val deleting: MutableState<Int?>,
) : () -> Unit {

    override fun invoke() { deleting.value = backup.id }
}
