/*
 * Builds one lazy-list row of account stat tiles: a hosting tile shown only when a host record
 * exists, and a sign-in tile whose colour, caption and tap target follow the mfa flag.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.HostCard
import link.vantry.app.HostHome

internal class AccountRow(
    private val host: HostHome?,
    private val running: Int,
    private val hosted: List<HostCard>,
    private val go: HomeNav,
    private val mfa: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top) {
            if (host != null) {
                // Shows running over the hosted list size, so 2 running out of 3 hosted cards
                // reads "2/3"; running is passed in, not counted from hosted.
                StatTile("Hosting", "$running/${hosted.size}", Modifier.weight(1f),
                    sky, "running", go.hostTab)
            }
            // Both tiles weigh 1f and split the row evenly; with no host this tile takes the whole
            // width.
            StatTile("Sign-in", if (mfa) "MFA on" else "MFA off", Modifier.weight(1f),
                if (mfa) ok else warn,
                if (mfa) "account protected" else "tap to set it up", go.security)
        }
    }
}
