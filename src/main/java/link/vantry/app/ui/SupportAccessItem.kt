/*
 * Renders a list item that shows whether support access is on and when it ends, with buttons to
 * grant, extend or revoke it. Each button passes act a suspend lambda that calls
 * env.api.setSupport with an option string or "off". act decides when that lambda runs and what
 * happens with its returned message.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.SupportAccessDto

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LazyItemScope.SupportAccessItem(dto: SupportAccessDto, act: (suspend () -> String) -> Unit, env: Env, uuid: String) {
    Block {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Support access",
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            // The pill uses the warn colour when access is on and dim when it is off.
            Pill(
                if (dto.on) "On" else "Off",
                if (dto.on) warn else dim
            )
        }
        Text(
            "Let Vantry support staff into this server\u2019s console and files for a while, so they can fix things with you. Everything they do shows in its activity.",
            color = muted,
            style = MaterialTheme.typography.bodySmall
        )
        if (dto.on) {
            // Takes the first 16 characters of until and replaces the 'T' separator with a space,
            // so a value shaped like yyyy-MM-ddTHH:mm reads as a date and a minute-precision time.
            Text(
                "Open until ${dto.until?.take(16)?.replace('T', ' ')} UTC",
                Modifier.padding(top = 6.dp),
                color = warn,
                style = MaterialTheme.typography.labelMedium
            )
        }
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // There is one button per server-supplied option. The same option string is sent
            // whether the label says Extend or Let in for.
            dto.options.forEach { opt ->
                OutlinedButton(onClick = { act { env.api.setSupport(uuid, opt) } }) {
                    // Traced: "24h" becomes "24 hour", then "24 hours". "1h" becomes "1 hour", and
                    // "7d" becomes "7 days".
                    Text(
                        (if (dto.on) "Extend " else "Let in for ") + opt.replace("h", " hour")
                            .replace("d", " days").replace("1 hour", "1 hour")
                            .replace("24 hour", "24 hours")
                    )
                }
            }
            // Turn off appears only while access is on.
            if (dto.on) {
                TextButton(onClick = { act { env.api.setSupport(uuid, "off") } }) {
                    Text("Turn off")
                }
            }
        }
    }
}
