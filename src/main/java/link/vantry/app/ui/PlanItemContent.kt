/*
 * Draws one plan's price card in a lazy list; tapping a card that is not sold out stores that plan
 * in the shared picking state. The best and limited flags change the border and add pills, and the
 * limited pill reads its stock counts from resp.lifetime rather than from the plan.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import link.vantry.app.PlanDto
import link.vantry.app.PremiumResp

/** Price card for one plan on the premium screen: label with optional "Best value" and
 *  limited-stock pills, price, period and note. A plan that isn't sold out can be tapped to pick it. */
class PlanItemContent(
    private val items: List<PlanDto>,
    private val picking: MutableState<PlanDto?>,
    private val resp: PremiumResp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pl = items[index]
        // clip comes before background so the glass fill gets the 22dp rounded corners; best plans
        // get a 2dp accentGradient border, others a 1dp glassEdge one.
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
                .background(glassFill).border(
                    width = if (pl.best) 2.dp else 1.dp,
                    brush = if (pl.best) accentGradient else glassEdge,
                    shape = RoundedCornerShape(22.dp)
                ).then(
                    if (pl.soldOut) Modifier else {
                        // remember keyed on pl keeps one lambda per plan across recompositions and
                        // rebuilds it when the plan changes, so a tap always stores the plan this
                        // card shows; sold-out cards skip this and get no click.
                        val a: () -> Unit = remember(pl) { { picking.value = pl } }
                        Modifier.bounceClick(a)
                    }
                ).padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1F) gives the label the leftover width, pushing any pills to the row's
                // end.
                Text(
                    text = pl.label,
                    modifier = Modifier.weight(1F),
                    style = MaterialTheme.typography.titleLarge
                )
                if (pl.best) {
                    Pill(text = "Best value", color = ok)
                }
                if (pl.limited) {
                    // A sold-out limited plan shows "Sold out"; otherwise the pill shows the
                    // resp.lifetime counts, e.g. left 3 and pool 50 gives "3 of 50 left". A
                    // sold-out plan that isn't limited gets no stock pill.
                    Pill(
                        text = when {
                            pl.soldOut -> "Sold out"
                            else -> "${resp.lifetime.left} of ${resp.lifetime.pool} left"
                        }, color = warn
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            GradientText(text = pl.price, style = MaterialTheme.typography.displaySmall)
            Text(
                text = pl.per,
                color = muted,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = pl.note,
                color = muted,
                style = MaterialTheme.typography.bodySmall
            )
            // The hint appears under the same !soldOut condition that adds the click, so it shows
            // only on tappable cards.
            if (!pl.soldOut) {
                Text(
                    text = "Tap to choose",
                    modifier = Modifier.padding(top = 8.dp),
                    color = accent,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}
