/*
 * Renders the card for giving a server to another member, choosing its content by whether an offer
 * is already open. With a recipient set, it shows who was offered and how long ago, plus a button
 * that runs withdrawOffer through act. Otherwise its button resets the who and confirmName states
 * and sets giving to true, leaving the rest of the flow to whatever observes those caller-owned
 * states.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.TransferDto

@Composable
fun LazyItemScope.HostMoreGiveItem(
    transfer: TransferDto,
    act: (suspend () -> String) -> Unit,
    env: Env,
    uuid: String,
    who: MutableState<String>,
    confirmName: MutableState<String>,
    giving: MutableState<Boolean>,
) {
    Block {
        Text("Give it to someone", style = MaterialTheme.typography.titleMedium)
        // A non-null recipient marks a pending offer; in that branch the give button is not shown,
        // so a new offer cannot be started from this card until the current one is gone.
        if (transfer.to != null) {
            Text(
                "Offered to ${transfer.to} ${ago(transfer.at)}. It stays yours until they accept.",
                style = MaterialTheme.typography.bodySmall, color = muted,
            )
            // The api call is the suspend block passed to act, which receives its String result.
            TextButton(onClick = { act { env.api.withdrawOffer(uuid) } }) { Text("Withdraw offer") }
        } else {
            Text(
                "Hand the server, its files and its subdomains to another member. They accept first, then it’s theirs and on their bill.",
                style = MaterialTheme.typography.bodySmall, color = muted,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { who.value = ""; confirmName.value = ""; giving.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Give this server") }
        }
    }
}
