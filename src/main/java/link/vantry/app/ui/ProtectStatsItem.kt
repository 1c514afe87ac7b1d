/*
 * Lays out three stat tiles in a row for 2-step, passkeys and password, each showing a value
 * coloured ok when the feature is present and muted otherwise.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.ProtectResp

internal class ProtectStatsItem(private val resp: ProtectResp) {
    @Composable operator fun LazyItemScope.invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) on every tile gives each one an equal third of the row's width.
            StatTile("2-step", if (resp.totp) "On" else "Off", modifier = Modifier.weight(1f), valueColor = if (resp.totp) ok else muted)
            // Shows the passkey count, so zero reads "0" in muted, while two passkeys read "2" in
            // ok.
            StatTile("Passkeys", "${resp.passkeys.size}", modifier = Modifier.weight(1f), valueColor = if (resp.passkeys.isNotEmpty()) ok else muted)
            StatTile("Password", if (resp.password) "Set" else "None", modifier = Modifier.weight(1f), valueColor = if (resp.password) ok else muted)
        }
    }
}
