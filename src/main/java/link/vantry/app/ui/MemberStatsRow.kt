/*
 * Shows level, coins and case count as three tiles weighted 1f, so they split the row evenly.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.MemberResp

@Composable
internal fun LazyItemScope.MemberStatsRow(resp: MemberResp) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Level falls back to a dash when either the level object or its value is null.
        StatTile("Level", resp.level?.level?.toString() ?: "—", Modifier.weight(1f), accent2)
        StatTile("Coins", resp.coins?.toString() ?: "—", Modifier.weight(1f), warn)
        // The case count is tinted ok at zero and danger for one or more.
        StatTile("Cases", resp.cases.size.toString(), Modifier.weight(1f), if (resp.cases.isEmpty()) ok else danger)
    }
}
