/*
 * Shows one offer as a title, a source, memory and cost line, a note on the terms, and Accept and
 * Decline buttons side by side. Each button's click handler comes from a remembered factory that
 * hands a suspend API call to act. Only Accept also passes the offer's uuid to onServer, and only
 * after the answer call returns.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.OfferDto

internal class OfferBlockContent(
    private val o: OfferDto,
    private val act: (suspend () -> String) -> Unit,
    private val env: Env,
    private val onServer: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Text(o.name, style = MaterialTheme.typography.titleMedium)
        Text("From ${o.from} · ${o.memoryMb} MB · ${o.cost}", color = muted, style = MaterialTheme.typography.bodySmall)
        Text(
            "If you accept, it becomes yours, with its files and subdomains, and you pay for it from then on. Offers last 7 days.",
            color = dim, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp),
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both buttons get weight 1f, so they split the row's width equally.
            GradientButton("Accept", offerAcceptAction(act, env, o, onServer), Modifier.weight(1f))
            OutlinedButton(onClick = offerDeclineAction(act, env, o), modifier = Modifier.weight(1f).height(50.dp)) { Text("Decline") }
        }
    }
}

/**
 * The handler is kept by remember until act, env, o or onServer changes. The .also runs onServer
 * and then passes the API's String back to act. If answerOffer throws, onServer is skipped.
 */
@Composable
private fun offerAcceptAction(
    act: (suspend () -> String) -> Unit,
    env: Env,
    o: OfferDto,
    onServer: (String) -> Unit,
): () -> Unit =
    remember(act, env, o, onServer) {
        { act { env.api.answerOffer(o.uuid, accept = true).also { onServer(o.uuid) } } }
    }

/**
 * This builds the same kind of handler as Accept, with accept = false and no onServer call.
 */
@Composable
private fun offerDeclineAction(act: (suspend () -> String) -> Unit, env: Env, o: OfferDto): () -> Unit =
    remember(act, env, o) {
        { act { env.api.answerOffer(o.uuid, accept = false) } }
    }
