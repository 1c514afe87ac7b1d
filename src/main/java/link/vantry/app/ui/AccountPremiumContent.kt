/*
 * Draws the Vantry section of the account screen: a bold heading, a full-width gradient button and
 * a row of two outlined buttons. Each button calls onMe with a fixed key ("premium", "referrals"
 * or "appeals") and leaves navigation to the caller. It emits its children with no layout of its
 * own, so the calling container decides how they stack.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.Me

/** Vantry block content: Premium gradient CTA and Referrals/Appeals buttons. */
internal class AccountPremiumContent(
    private val me: Me,
    private val onMe: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Text("Vantry", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // The label follows me.premium: true shows "Your Premium", false shows "Get Premium"; both
        // send the same "premium" key.
        GradientButton(
            text = if (me.premium) "Your Premium" else "Get Premium",
            onClick = remember(onMe) { { onMe("premium") } },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Weight 1f on both buttons makes them share the row's width equally, with the 8 dp
            // gap between them.
            OutlinedButton(
                onClick = remember(onMe) { { onMe("referrals") } },
                modifier = Modifier.weight(1f),
            ) {
                Text("Referrals")
            }
            OutlinedButton(
                onClick = remember(onMe) { { onMe("appeals") } },
                modifier = Modifier.weight(1f),
            ) {
                Text("Appeals")
            }
        }
    }
}
