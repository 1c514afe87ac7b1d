package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import link.vantry.app.PlanOpt

/** Content of one plan row in the new-server plan list; plans below [min] MB are disabled. */
class ServerPlanItem(
    private val items: List<PlanOpt>,
    private val min: Int,
    private val plan: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val opt = items[index]
        val tooSmall = opt.memoryMb < min
        // A plan's own unavailable message takes precedence over the size message; only a null
        // reason enables the row.
        val reason = opt.unavailable ?: if (tooSmall) "Too small for that server type (needs ${mb(min)})." else null
        // Remembered per plan, so recomposition reuses the action until this row's plan changes.
        Choice(newServerPlan(plan) == opt.key, reason == null, remember(opt) { NewServerPlanClick(opt, plan) }) {
            ChoiceLabel(opt, reason)
        }
    }
}

/** A plan's name, size and price, or why it can't be picked. */
@Composable
private fun ChoiceLabel(opt: PlanOpt, reason: String?) = Column {
    Text(opt.name, fontWeight = FontWeight.SemiBold)
    Text("${mb(opt.memoryMb)} RAM · ${opt.cpuPct}% CPU · ${mb(opt.diskMb)} disk · ${opt.price}",
        color = muted, style = MaterialTheme.typography.bodySmall)
    if (reason != null) Text(reason, color = warn, style = MaterialTheme.typography.bodySmall)
}
