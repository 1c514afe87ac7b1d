/*
 * Lists a member's currently active punishments in a Block, one warn-coloured line each, under a
 * fixed heading.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.MemberResp

@Composable
internal fun LazyItemScope.MemberPunishmentsItem(resp: MemberResp) {
    Block {
        Text("Active right now", style = MaterialTheme.typography.titleMedium)
        // Kind gets a capital first letter, and an end like YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD
        // HH:MM; a null end shows ?, and a reason is appended only if present.
        resp.active.forEach { p ->
            Text(
                "${p.kind.replaceFirstChar { it.uppercase() }} · ends ${p.until?.take(16)?.replace('T', ' ') ?: "?"} UTC" + (p.reason?.let { " · $it" } ?: ""),
                modifier = Modifier.padding(top = 4.dp), color = warn, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
