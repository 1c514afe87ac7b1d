/*
 * Shows the user's referral link in monospace with two equal-width buttons: one sends the link
 * through the system share sheet, the other copies it and confirms with a snackbar. The caller
 * supplies the context for starting the activity and copying, plus the coroutine scope and
 * snackbar state used for the confirmation.
 */
package link.vantry.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ShareCard(link: String, context: Context, scope: CoroutineScope, snack: SnackbarHostState) {
    Block {
        Text("Your link", style = MaterialTheme.typography.titleMedium)
        Text(
            link, color = accent, fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(vertical = 6.dp)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // createChooser wraps a plain-text ACTION_SEND intent so the user picks the target
            // app; the link is embedded in a fixed message.
            GradientButton("Share", onClick = {
                context.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Add Vantry to your Discord server: $link"),
                    "Share your Vantry link"
                ))
            }, modifier = Modifier.weight(1f))
            // showSnackbar suspends, so it is launched in the given scope rather than called
            // directly in the click handler.
            OutlinedButton(onClick = {
                copyText(context, "Vantry link", link)
                scope.launch { snack.showSnackbar("Link copied.") }
            }, modifier = Modifier.weight(1f).height(50.dp)) { Text("Copy") }
        }
    }
}
