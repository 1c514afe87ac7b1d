/*
 * Renders the staff card, whose caption changes with the account's MFA status, and a full-width
 * button that passes control to the onStaff callback.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.Me

/** "Vantry staff" card with the button that opens the staff pages. */
internal class AccountStaffItem(
    private val me: Me,
    private val onStaff: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                    Block {
                        Text("Vantry staff", fontWeight = FontWeight.Bold)
                        // A null security record counts as MFA off, so the caption then warns that
                        // staff tools need MFA first.
                        val mfa = me.security?.mfa == true
                        Text(
                            if (mfa) "System health, the security log and hosting support."
                            else "Staff tools need MFA on your account first.",
                            color = muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(10.dp))
                        // The button stays enabled even when MFA is off; only the caption reflects
                        // the requirement, and onStaff is called either way.
                        Button(onClick = onStaff, modifier = Modifier.fillMaxWidth()) {
                            Text("Open staff console", style = MaterialTheme.typography.titleMedium)
                        }
                    }
    }
}
