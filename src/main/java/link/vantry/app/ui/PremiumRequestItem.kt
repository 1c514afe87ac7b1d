package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import link.vantry.app.PremiumRequestDto

// item content for the premium request list: each request in its own block
internal fun PremiumRequestItem(
  items: List<PremiumRequestDto>,
  act: (suspend () -> String) -> Unit,
  env: Env): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val r = items[index]
    Block { PremiumRequestContent(r, act, env) }
}

/** A request for Premium sent to a server's owner; a waiting one can be cancelled. */
@Composable
private fun PremiumRequestContent(r: PremiumRequestDto, act: (suspend () -> String) -> Unit, env: Env) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${r.name} · ${r.plan}", fontWeight = FontWeight.SemiBold)
            Text(r.status + (r.at?.let { " · ${it.take(10)}" } ?: ""), color = muted, style = MaterialTheme.typography.bodySmall)
        }
        if (r.status == "pending") TextButton({ act { env.api.cancelPremiumRequest(r.id) } }) { Text("Cancel", color = danger) }
    }
}
