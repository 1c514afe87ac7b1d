/*
 * Renders a member's join and account-age line plus a wrapping row of role pills inside a Block,
 * as one item of a lazy list.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.MemberDto

@Composable
internal fun LazyItemScope.MemberBlockItem(member: MemberDto) {
    Block {
        // The whole age line is skipped when joinedAt is null, while createdAt is passed to ago
        // without a null check.
        member.joinedAt?.let { Text("Joined ${ago(it)} · account made ${ago(member.createdAt)}", color = muted, style = MaterialTheme.typography.bodySmall) }
        if (member.roles.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // FlowRow wraps pills onto new lines, keeping 6dp gaps both within and between rows.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Pure black role colours fall back to the muted colour
                member.roles.forEach { r -> Pill(r.name, parseColor(r.color.takeIf { it.lowercase() != "#000000" } ?: "", muted)) }
            }
        }
    }
}
