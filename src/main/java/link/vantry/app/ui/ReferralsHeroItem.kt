/*
 * Renders the referral balance card inside Hero: a label, the banked day count, a short
 * explanation, and a paused notice when rewards are disabled.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.ReferralsResp

@Composable
internal fun ReferralsHero(d: ReferralsResp) {
    Hero {
        Text(
            "FREE PREMIUM",
            color = Color.White.copy(alpha = 0.80f),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
        // Only a balance of exactly 1 drops the plural, so 1 gives "1 day" while 0 or 5 give "0
        // days" and "5 days".
        Text(
            "${d.balance} day" + if (d.balance == 1) "" else "s",
            color = Color.White,
            style = MaterialTheme.typography.displaySmall
        )
        Text(
            "Banked and ready to spend on your Premium or a server you manage.",
            color = Color.White.copy(alpha = 0.88f)
        )
        // Shown only when enabled is false; the balance above is displayed either way.
        if (!d.enabled) {
            Text(
                "Referral rewards are paused right now. Days you have can still be spent.",
                color = Color.White,
                style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp)
            )
        }
    }
}
