/*
 * Draws the sign-in protection card: an MFA header with an On/Off pill, a check row per method,
 * one entry per passkey, then a full-width button that calls onProtect.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.SecurityDto
import link.vantry.app.SecurityResp

@Composable
fun SecurityBlockContent(protection: SecurityDto, resp: SecurityResp, onProtect: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the title take the row's spare width, which pushes the pill to the end.
        Text("Sign-in protection (MFA)", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        // Text and colour both follow protection.mfa, so true gives "On" in ok and false gives
        // "Off" in warn.
        Pill(if (protection.mfa) "On" else "Off", if (protection.mfa) ok else warn)
    }
    Spacer(Modifier.height(6.dp))
    Check("Passkey", protection.passkey); Check("Authenticator app codes", protection.totp); Check("Vantry password", protection.password)
    // With an empty passkey list the whole section is skipped, including its spacer.
    if (resp.passkeys.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        resp.passkeys.forEach { p ->
            Text("🔑 ${p.name}", fontWeight = FontWeight.SemiBold)
            // The Elvis operator turns a null lastUsedAt into "never used", so a synced, unused
            // key reads "synced between your devices · never used".
            Text(listOfNotNull(if (p.synced) "synced between your devices" else "this device only", p.lastUsedAt?.let { "used ${ago(it)}" } ?: "never used").joinToString(" · "),
                color = muted, style = MaterialTheme.typography.bodySmall)
        }
    }
    Spacer(Modifier.height(10.dp))
    GradientButton("Manage sign-in protection", onProtect, Modifier.fillMaxWidth())
}
