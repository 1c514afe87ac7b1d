/*
 * Renders the header item of a lazy backup list. It shows how many non-failed backups are kept
 * against the server's maximum and, when the response allows creation, a name field and a button
 * that starts a backup. The typed name lives in a MutableState supplied by the caller, so the
 * caller owns it and sees the same text. The button passes a suspend block to act, and that block
 * calls env.api.makeBackup with the server uuid and the captured name. When creation is not
 * allowed, a limit message replaces the controls.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.BackupsResp

/**
 * act takes a suspend block whose String? result is handled by the caller, not here.
 */
internal class BackupsHeroItem(
    private val resp: BackupsResp,
    private val act: (suspend () -> String?) -> Unit,
    private val env: Env,
    private val uuid: String,
    private val nameState: MutableState<String>,
) {

    @Composable
    fun LazyItemScope.Content() {
        Hero {
            // Failed backups do not count towards the kept total.
            val kept = resp.backups.count { it.status != "failed" }
            // For example, four backups with one failed and a max of 5 display "3 of 5".
            Text("$kept of ${resp.max}", color = Color.White, style = MaterialTheme.typography.displaySmall)
            Text("backups kept for this server", color = Color.White.copy(alpha = 0.85f))
            // Only resp.canCreate decides whether the controls appear; kept and max are not
            // compared here.
            if (resp.canCreate) {
                Spacer(Modifier.height(14.dp))
                // Delegating to nameState makes each keystroke write the caller's state and
                // recompose this item.
                var nm by nameState
                // The 60-character cap also trims pasted text, so pasting 75 characters keeps only
                // the first 60.
                OutlinedTextField(
                    value = nm,
                    // Backup names are capped at 60 characters.
                    onValueChange = { nm = it.take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Backup name") },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.White.copy(alpha = 0.15f),
                        unfocusedContainerColor = Color.White.copy(alpha = 0.12f),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    "Back up now",
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color.White)
                        .clickable {
                            // The name is copied before the field is cleared, so the request gets
                            // what the user typed while the field empties at once.
                            val fn = nm
                            nm = ""
                            // The block returns makeBackup's result as its String?, and act
                            // decides when the block runs.
                            act {
                                env.api.makeBackup(uuid, fn)
                            }
                        }
                        .padding(horizontal = 20.dp, vertical = 11.dp),
                    color = Color(0xFF3B2B8F),
                    fontWeight = FontWeight.Bold,
                )
            } else {
                // Shown instead of the field and button whenever canCreate is false.
                Text(
                    "That’s the limit. Delete one to make another.",
                    color = Color.White.copy(alpha = 0.85f),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}
