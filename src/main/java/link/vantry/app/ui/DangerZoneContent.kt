/*
 * Renders the danger-zone heading and two full-width outlined buttons, reinstall and delete. Each
 * button only raises its caller-owned flag, leaving the reaction to whatever observes that state.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun DangerZoneContent(reinstalling: MutableState<Boolean>, deleting: MutableState<Boolean>) {
    Text("Danger zone", style = MaterialTheme.typography.titleMedium, color = danger)
    Spacer(Modifier.height(8.dp))
    // The flag is only ever set to true here and never cleared, so resetting it after handling
    // falls to the state's owner.
    OutlinedButton({ reinstalling.value = true }, modifier = Modifier.fillMaxWidth()) {
        Text("Reinstall bot")
    }
    Spacer(Modifier.height(8.dp))
    OutlinedButton({ deleting.value = true }, modifier = Modifier.fillMaxWidth()) {
        Text("Delete bot")
    }
}
