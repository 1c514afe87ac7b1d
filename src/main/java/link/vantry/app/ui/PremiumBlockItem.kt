/*
 * Draws a plan comparison as a weighted grid: a header row, then one row per entry of
 * resp.compare, then footnotes. Each row's three values pass through the same mapping, which sets
 * the shown text, colour and weight.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import link.vantry.app.CompareRow
import link.vantry.app.PremiumResp

/** Comparison block: one row per feature with Free/You/Server columns (✓ for "yes", — for "-" or "—", otherwise the value itself), followed by the notes of the rows that have one. */
@Composable

internal fun PremiumBlock(resp: PremiumResp) = Block {
    // column header
    Row(verticalAlignment = Alignment.Top) {
        // A blank cell with weight 1.6 against 1 for each value column gives the feature column
        // 1.6/4.6 of the width, about 35%, so the headers line up over the values.
        Text("", modifier = Modifier.weight(1.6f))
        listOf("Free", "You", "Server").forEach { h ->
            Text(h, modifier = Modifier.weight(1f), color = muted, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
        }
    }
    // An empty compare list leaves only the header row and no footnotes.
    resp.compare.forEach { row: CompareRow ->
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The asterisk is added whenever note is non-null, even for an empty note. The
            // footnote filter uses the same test, so each mark has a line below.
            Text(row.feature + if (row.note != null) " *" else "", modifier = Modifier.weight(1.6f), style = MaterialTheme.typography.bodySmall)
            // The order must match the header: free, user, server.
            listOf(row.free, row.user, row.server).forEach { v ->
                val disp = when (v) { "-" -> "—"; "—" -> "—"; "yes" -> "✓"; else -> v }
                // Any value other than yes, a hyphen or an em dash, such as a count, is shown as
                // it is in ink.
                val col = when (v) { "yes" -> ok; "-" -> dim; "—" -> dim; else -> ink }
                // bold the checks
                Text(disp, modifier = Modifier.weight(1f), color = col, fontWeight = if (v == "yes") FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
    // footnotes for the rows marked with *
    resp.compare.filter { it.note != null }.forEach { row: CompareRow ->
        Text("* ${row.feature}: ${row.note}", modifier = Modifier.padding(top = 8.dp), color = dim, style = MaterialTheme.typography.labelSmall)
    }
}
