/*
 * Renders an "Alerts" heading and two switches; flipping either passes act a suspend call that
 * writes both alert flags through env.api.setAlerts.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import link.vantry.app.SecurityResp

@Composable
fun AlertsContent(resp: SecurityResp, act: (suspend () -> String) -> Unit, env: Env) {
    Text("Alerts", fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(4.dp))
    // Each switch sends its new value in its own slot and resends the other flag's current value
    // from resp.
    SwitchRow("DM me when there’s a new sign-in", resp.alerts.on) { on -> act { env.api.setAlerts(on, resp.revokeAlerts) } }
    SwitchRow("DM me when sessions are signed out", resp.revokeAlerts) { on -> act { env.api.setAlerts(resp.alerts.on, on) } }
}
