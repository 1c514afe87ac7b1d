/*
 * Renders the password tile of the sign-in protection screen from a ProtectResp and state holders
 * that the caller owns. The two text fields write into pw and pw2. The submit button hands a
 * setPassword call to act. Remove only raises removingPw, so the caller's confirm dialog performs
 * the removal. resp.password picks the status pill, the explanation text and the button label.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import link.vantry.app.ProtectResp

@Composable
internal fun PasswordSection(
    resp: ProtectResp,
    pw: MutableState<String>,
    pw2: MutableState<String>,
    act: (suspend () -> String) -> Unit,
    env: Env,
    removingPw: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Vantry password",
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
        )
        Pill(
            when {
                // When a password exists, the pill shows how long ago it was set (via ago on
                // resp.passwordSetAt) in the ok colour; otherwise it reads Off in dim.
                resp.password -> "Set ${ago(resp.passwordSetAt)}"
                else -> "Off"
            },
            when {
                resp.password -> ok
                else -> dim
            },
        )
    }
    Spacer(Modifier.height(6.dp))
    Text(
        when {
            resp.password -> "Every sign-in needs your Discord account and this password."
            else ->
                "Add one and every sign-in needs your Discord account and this password." +
                    " It also lets you start signing in with your email."
        },
        color = muted,
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = pw.value,
        onValueChange = { pw.value = it.take(200) },
        label = { Text("New password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(6.dp))
    OutlinedTextField(
        value = pw2.value,
        onValueChange = { pw2.value = it.take(200) },
        label = { Text("Confirm it") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        "At least 10 characters. A short sentence is easy to remember and hard to guess." +
            " Setting it signs out your other sessions.",
        color = dim,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(top = 4.dp),
    )
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GradientButton(
            when {
                resp.password -> "Change password"
                else -> "Add password"
            },
            onClick =
                remember(act, env) {
                    {
                        // Clear both fields once the server has answered
                        act {
                            // The fields are cleared only after setPassword returns normally. If
                            // it throws, also never runs and the typed text stays for another try.
                            env.api.setPassword(pw.value, pw2.value).also {
                                pw.value = ""
                                pw2.value = ""
                            }
                        }
                    }
                },
            enabled = pw.value.length >= 10 && pw2.value.isNotEmpty(),
            modifier = Modifier.weight(1f),
        )
        // Remove is offered only while a password is set.
        if (resp.password) {
            TextButton(onClick = { removingPw.value = true }) {
                Text("Remove", color = danger)
            }
        }
    }
}
