/*
 * Draws three white texts in a column, and each text takes its wording from resp.mfa, so that one
 * flag switches the whole hero between its on and off states.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import link.vantry.app.ProtectResp

// MFA hero: protection status, headline and explanation.
internal class ProtectHeroContent(private val resp: ProtectResp) {
    /**
     * Extension on ColumnScope, so the caller supplies the column and draws it with with(...) {
     * invoke() }.
     */
    @Composable operator fun ColumnScope.invoke() {
        // The label is at 80% alpha and the body below at 85%, so the full-white headline stands
        // out most.
        Text(if (resp.mfa) "PROTECTED" else "NOT PROTECTED YET", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        Text(if (resp.mfa) "MFA is on" else "Turn on MFA", color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Text(
            if (resp.mfa) "Someone with your Discord login still can\u2019t get into Vantry without your phone or passkey."
            else "With 2-step codes or a passkey, a stolen Discord login isn\u2019t enough to get into your Vantry account.",
            color = Color.White.copy(alpha = 0.85f)
        )
    }
}
