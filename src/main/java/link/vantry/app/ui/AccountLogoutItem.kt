/*
 * Renders the log-out row of a lazy account list: a divider, an 8 dp gap and a full-width text
 * button. The button does not log out; it only sets the shared confirm state to true, so whoever
 * owns that state must show the confirmation and reset it.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The divider and the Log out button, which asks for confirmation. */
internal class AccountLogoutItem(
    private val confirm: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        HorizontalDivider(color = line)
        Spacer(Modifier.height(8.dp))
        // The click lambda is remembered without keys, so it keeps the confirm instance captured
        // on first composition.
        TextButton(
            onClick = remember { { confirm.value = true } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Log out", color = dim)
        }
    }
}
