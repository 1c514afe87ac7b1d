package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import link.vantry.app.CreditsResp
import link.vantry.app.LedgerEntry

/** Balance, the video reward, the 30-day spend and the ledger, newest first as the server sends it. */
@Composable
internal fun CreditsBody(d: CreditsResp, onBuy: () -> Unit, reload: () -> Unit, snack: SnackbarHostState) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { CreditsHeroItem(d, onBuy)(this) }
        item { CreditsRewardsItem(d, snack, reload)(this) }
        // The spend chart needs at least one day.
        if (d.days.isNotEmpty()) item { CreditsSpendItem(d)(this) }
        item { SectionLabel("History") }
        if (d.ledger.isEmpty()) item { EmptyState("No credits in or out yet.") }
        items(d.ledger, key = { it.id }) { LedgerRow(it) }
    }
}

@Composable
private fun LedgerRow(e: LedgerEntry) = Block {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(e.label, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(listOfNotNull(e.note, e.at?.let(::ago)).joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text((if (e.credit) "+" else "−") + e.amount, color = if (e.credit) ok else ink, fontWeight = FontWeight.SemiBold)
            Text(e.balance, color = dim, style = MaterialTheme.typography.labelSmall)
        }
    }
}
