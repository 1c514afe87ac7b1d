/*
 * Lays out one server card as a row: avatar, a name column and a trailing chevron. The column
 * shows the name on one line, then a status line built from the summary. The status line joins up
 * to three phrases: a prompt when Vantry is absent, a broken-settings count, and either an overdue
 * or an open ticket count. Its color is the warning color only when broken or overdue counts are
 * positive, so the absent-Vantry prompt alone stays muted.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import link.vantry.app.ServerSummary

/** A server card's content: avatar, name, a one-line status summary and a chevron. */
@Composable
internal fun ServerRowContent(summary: ServerSummary) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Avatar(summary.icon, summary.name)
        Spacer(Modifier.width(14.dp))
        // Weight 1f gives the column all leftover width, which keeps the chevron at the end and
        // lets long names ellipsize.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                summary.name,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(4.dp))
            val bits = buildList {
                if (!summary.botIn) {
                    add("Vantry isn’t here yet — tap to add it")
                }
                // A null status adds no phrases, so a server with Vantry present shows "All good".
                summary.status?.let { s ->
                    if (s.broken > 0) add("${s.broken} broken setting${if (s.broken == 1) "" else "s"}")
                    // Overdue replaces the open count rather than adding to it; 2 overdue and 5
                    // open give only "2 overdue tickets".
                    if (s.overdueTickets > 0) add("${s.overdueTickets} overdue ticket${if (s.overdueTickets == 1) "" else "s"}")
                    else if (s.openTickets > 0) add("${s.openTickets} open ticket${if (s.openTickets == 1) "" else "s"}")
                }
            }
            // Vantry absent with 1 broken setting gives "Vantry isn’t here yet — tap to add it · 1
            // broken setting".
            val status = bits.joinToString(" · ").let { line ->
                when (line) {
                    "" -> "All good"
                    else -> line
                }
            }
            Text(
                status,
                // Broken settings or overdue tickets call for attention.
                color = when {
                    (summary.status?.broken ?: 0) > 0 -> warn
                    (summary.status?.overdueTickets ?: 0) > 0 -> warn
                    else -> muted
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A null content description marks the chevron as decorative for accessibility services.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = dim)
    }
}
