/*
 * Draws one backup as a card with its details and Restore and Delete buttons. The row holds no
 * state of its own. The marked restore and delete ids come in from the caller, and each button
 * only reports this backup's id through its setter. SectionRows turns the detail map into label
 * and value lines and leaves out missing values.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.BackupDto

/**
 * Restore and Delete each read their own id. Marking a backup for restore disables every Restore
 * button but leaves Delete usable, and marking one for delete does the reverse.
 */
@Composable
internal fun BackupRow(
    b: BackupDto,
    restoringId: Int?,
    deletingId: Int?,
    setRestoringId: (Int?) -> Unit,
    setDeletingId: (Int?) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(Modifier.padding(14.dp)) {
            // Long names wrap to at most two lines.
            Text(b.name, style = MaterialTheme.typography.titleSmall, maxLines = 2)
            // In the rows below, a non-null error is shown in place of the status, and a backup
            // with no size gets no Size row.
            Spacer(Modifier.height(6.dp))

            // linkedMapOf keeps insertion order, so rows always read Captured, Status, Size. Size
            // is the raw byte count.
            SectionRows(
                linkedMapOf(
                    "Captured" to b.createdAt,
                    "Status" to (b.error ?: b.status),
                    "Size" to b.size?.toString(),
                ),
            )

            Spacer(Modifier.height(10.dp))

            // Clicking only records the id. The restore itself runs from the confirmation dialog
            // the caller shows.
            Button(
                onClick = {
                    setRestoringId(b.id)
                },
                enabled = restoringId == null,
                modifier = Modifier.height(38.dp),
            ) {
                // Example: with restoringId 7, the row for backup 7 shows a spinner in its
                // disabled button, while every other row shows a disabled Restore label.
                if (restoringId == b.id) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(14.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Restore", style = MaterialTheme.typography.labelMedium)
                }
            }

            Spacer(Modifier.height(8.dp))

            Button(
                onClick = {
                    setDeletingId(b.id)
                },
                enabled = deletingId == null,
                modifier = Modifier.height(38.dp),
            ) {
                // Same pattern as Restore, driven by deletingId.
                if (deletingId == b.id) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(14.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Delete", style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

/** Label and value rows; a row without a value is left out. */
@Composable
private fun SectionRows(rows: Map<String, String?>) {
    // Rows follow the map's own iteration order, so the caller decides their order. A null value
    // skips the whole row, label included.
    rows.forEach { (label, value) ->
        if (value != null) Row(Modifier.fillMaxWidth()) {
            // The label takes all spare width, which pushes the value to the right edge.
            Text(label, Modifier.weight(1f), color = muted, style = MaterialTheme.typography.labelMedium)
            Text(value, style = MaterialTheme.typography.labelMedium)
        }
    }
}
