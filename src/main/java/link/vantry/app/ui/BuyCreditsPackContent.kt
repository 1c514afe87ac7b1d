/*
 * Draws one equal-width glass card per pack in a flow row, showing its credit count, price and any
 * base price. When the response is live, tapping a card passes onBuyPack a suspend call that asks
 * env.api for a checkout for that pack's key in the response currency.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.Checkout
import link.vantry.app.PacksResp

// Credit-pack picker body. Packs can only be tapped to buy when the server marks them live.
@Composable
internal fun FlowRowScope.BuyCreditsPackContent(
    resp: PacksResp,
    onBuyPack: (suspend () -> Checkout) -> Unit, env: Env,
) {
  // Cards follow the order of resp.packs, and an empty list draws nothing.
  for (p in resp.packs) {
    val packShape = RoundedCornerShape(22.dp)
    // Clickable comes before padding, so the padded area also takes taps. The buy call is only
    // wrapped here, and onBuyPack decides when to run it.
    Column(
        Modifier.weight(1f).clip(packShape).background(glassFill).border(1.dp, glassEdge, packShape)
            .then(
                if (resp.live)
                    Modifier.bounceClick(onClick = {
                        onBuyPack { env.api.buyCredits(p.key, resp.currency) }
                    })
                else Modifier
            )
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The format groups thousands using the default locale, so 12500 shows as "12,500" in
      // English.
      GradientText("%,d".format(p.credits), MaterialTheme.typography.headlineMedium)
      Text("credits", color = muted, style = MaterialTheme.typography.labelMedium)
      Spacer(Modifier.height(8.dp))
      Text(p.price, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
      // The base price line is shown only when a base price is present.
      p.basePrice?.let {
        Text(
            it, color = dim, style = MaterialTheme.typography.labelSmall
        )
      }
      // The label uses the same live check as the click modifier, so only tappable cards show
      // "Buy".
      if (resp.live)
          Text(
              "Buy", modifier = Modifier.padding(top = 6.dp), color = accent, fontWeight = FontWeight.Bold
          )
    }
  }
}
