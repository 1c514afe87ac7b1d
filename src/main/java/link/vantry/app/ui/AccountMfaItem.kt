/*
 * Renders the sign-in protection card from the security record on me: an On or Off pill for MFA,
 * then a line naming the methods in use or urging the user to add one. Both buttons always appear,
 * whatever the status, and only hand control back through the onMe and onSecurity callbacks.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.Me

/** "Sign-in protection" card: MFA status, the methods in use and the ways
 *  to manage them. */
internal class AccountMfaItem(
    private val me: Me,
    private val onMe: (String) -> Unit,
    private val onSecurity: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                    Block {
                        Text("Sign-in protection", fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        val sec = me.security
                        // A missing security record and an explicit false both count as off.
                        val on = sec?.mfa == true
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("MFA", Modifier.weight(1f))
                            Pill(if (on) "On" else "Off", if (on) ok else warn)
                        }
                        // With no security record the descriptive line is left out, so only the
                        // pill shows.
                        if (sec != null) {
                            // When on, enabled methods are joined and capitalised: passkey and
                            // totp both true gives "Passkey and authenticator app", totp alone
                            // gives "Authenticator app". When off, staff accounts get an extra
                            // sentence.
                            val methods = if (on) {
                                listOfNotNull(
                                    if (sec.passkey) "passkey" else null,
                                    if (sec.totp) "authenticator app" else null,
                                ).joinToString(" and ").replaceFirstChar { it.uppercase() }
                            } else {
                                "Add a passkey or an authenticator app so a stolen Discord login alone can’t get in." +
                                    if (me.staff) " Staff pages need it." else ""
                            }
                            Text(methods, color = muted, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(12.dp))
                        // Passkeys go through the shared onMe route with the key "protect"; the
                        // authenticator app uses its own onSecurity callback.
                        OutlinedButton(onClick = { onMe("protect") }, modifier = Modifier.fillMaxWidth()) {
                            Text("Manage passkeys")
                        }
                        OutlinedButton(onClick = onSecurity, modifier = Modifier.fillMaxWidth()) {
                            Text("Manage authenticator app")
                        }
                    }
    }
}
