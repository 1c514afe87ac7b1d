/*
 * Draws the home screen's hero card, whose headline depends on whether the user hosts. Hosts see
 * their credit balance and how long it lasts, while everyone else sees a server count and an
 * overall health line. Both cases end with the same wrapping row of server tiles. All values,
 * including the counts and HomeNav actions, arrive through the constructor, and invoke only
 * renders them.
 */
package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.HostCard
import link.vantry.app.HostHome
import link.vantry.app.Me
import link.vantry.app.ServerSummary

internal class HeroItem(
    private val host: HostHome?,
    private val go: HomeNav,
    private val withBot: List<ServerSummary>,
    private val broken: Int,
    private val overdue: Int,
    private val running: Int,
    private val hosted: List<HostCard>,
    private val me: Me?,
) {
    /**
     * FlowRow sits behind the ExperimentalLayoutApi opt-in, so invoke must carry it.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Hosts jump to their credits, everyone else to the servers tab.
        Hero(
            modifier = Modifier.clickable(onClick = if (host != null) go.credits else go.serversTab),
            content = {
                if (host != null) {
                    Text("HOSTING CREDITS",
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White.copy(alpha = .8f), fontWeight = FontWeight.Bold)
                    Text(host.balance, style = MaterialTheme.typography.displaySmall,
                        color = Color.White)
                    // A null runway means nothing is charging; otherwise runway "3 days" and
                    // perHour "0.50" give "Lasts 3 days · 0.50 an hour".
                    Text(host.runway?.let { "Lasts $it · ${host.perHour} an hour" }
                             ?: "Nothing is charging right now",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = .85f))
                } else {
                    Text("YOUR SERVERS",
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White.copy(alpha = .8f), fontWeight = FontWeight.Bold)
                    // The headline is just the number of entries in withBot, so three servers show
                    // "3".
                    Text(withBot.size.toString(),
                        style = MaterialTheme.typography.displaySmall, color = Color.White)
                    // broken and overdue are summed, so one broken server with no overdue tickets
                    // (1 + 0) already switches to "Some need a look."
                    Text(
                        if (broken + overdue == 0) "Everything looks good."
                        else "Some need a look.",
                        color = Color.White.copy(alpha = .85f),
                    )
                }
                Spacer(Modifier.height(16.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This tile row sits below a 16 dp gap in both branches and wraps to further
                    // lines, 8 dp apart, when the tiles overflow the card width.
                    ServerTiles(withBot, host, running, hosted, me)
                }
            })
    }
}
