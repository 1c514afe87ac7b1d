package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.HostHome

// The cards of the hosting home (HostScreenBody) around the server rows.

/** Shown while hosting is in preview. */
@Composable
internal fun PreviewBanner() = Block {
    Text("Hosting is in preview", fontWeight = FontWeight.Bold, color = warn)
    Text("Things may change while we finish it.", color = muted, style = MaterialTheme.typography.bodySmall)
}

/** The balance, what it costs an hour and how long it lasts; opens Credits. */
@Composable
internal fun CreditsCard(home: HostHome, onCredits: () -> Unit) = Block(Modifier.bounceClick(onCredits)) {
    Text("CREDITS", color = muted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    Text(home.balance, style = MaterialTheme.typography.headlineMedium)
    Text(
        if (home.runway != null) "${home.perHour} an hour · lasts ${home.runway}" else "Nothing is charging right now",
        color = muted, style = MaterialTheme.typography.bodySmall,
    )
}

/** Servers someone offered to give you; opens Offers. */
@Composable
internal fun OffersCard(home: HostHome, onOffers: () -> Unit) = Block(Modifier.bounceClick(onOffers)) {
    Text("🎁 ${home.offers} server${if (home.offers == 1) "" else "s"} offered to you", fontWeight = FontWeight.SemiBold)
    Text("Accept or decline", color = muted, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun ServersTitle(home: HostHome) = SectionLabel("Your servers · ${home.servers.size} of ${home.maxServers}")

@Composable
internal fun EmptyServers() = EmptyState("You have no servers yet.")

@Composable
internal fun SharedTitle() = SectionLabel("Shared with you")

/** New server and monitors. */
@Composable
internal fun ActionsCard(onNew: () -> Unit, onMonitors: () -> Unit) = Block {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        GradientButton("＋ New server", onNew, Modifier.weight(1f))
        OutlinedButton(onMonitors, Modifier.weight(1f).height(50.dp)) { Text("Monitors") }
    }
}
