/*
 * Renders the balance hero as one lazy-list item inside a Hero container: a label, the balance, a
 * subtitle, a pill-shaped buy button and a payment note. Every value shown comes from the
 * CreditsResp given at construction. The button is the only interactive part and calls onBuy when
 * tapped.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.CreditsResp

/** The balance hero: current credits, per-hour burn, runway and the buy CTA. */
internal class CreditsHeroItem(private val resp: CreditsResp, private val onBuy: () -> Unit) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        Hero {
            Text(
                "BALANCE",
                color = Color.White.copy(alpha = 0.8f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                resp.balance,
                color = Color.White,
                style = MaterialTheme.typography.displaySmall
            )
            // The runway decides the wording: when it is null, perHour is left out entirely and
            // the line says that nothing is charging.
            Text(
                if (resp.runway != null) "credits · ${resp.perHour} an hour · lasts ${resp.runway}"
                else "credits · nothing is charging right now",
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(14.dp))
            // Modifier order matters here. clip comes before background so the white fill takes
            // the rounded shape, and padding comes after clickable so the tap area includes it.
            // The 999.dp radius rounds the ends fully at any button height.
            Text(
                "Buy credits",
                color = Color(0xFF3B2B8F),
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White)
                    .clickable(onClick = onBuy)
                    .padding(horizontal = 20.dp, vertical = 11.dp)
            )
            // The rate and the payment provider in this note are fixed text, not read from resp.
            Text(
                "Paid through Stripe, right here; 1 credit = 1¢ CAD.",
                color = Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
