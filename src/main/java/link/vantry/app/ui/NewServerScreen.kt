/*
 * Builds the new-server form: options load under "host/new", and the name, template, plan,
 * location and busy flags are remembered at screen level and handed into each fragment builder of
 * the list. The selected template's minimum memory is worked out on every composition and passed
 * to each plan item. The create button fragment receives every state plus the scope, snackbar and
 * onCreated, so it sees the whole form. The small top-level helpers read or set those states.
 */
package link.vantry.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import link.vantry.app.NewServerOpts
import link.vantry.app.PlanOpt
import link.vantry.app.TemplateOpt

/** Hosting → new: pick a type, a plan, a location and a name; creating opens the new server. */
@Composable
fun NewServerScreen(onBack: () -> Unit, onCreated: (String) -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val (load, reload) = rememberLoad("host/new") { env.api.newServerOptions() }
    // These states live here, outside the lazy items. Compose disposes an item's remembered state
    // when it scrolls out, so state held in the items would be lost.
    val name = remember { mutableStateOf("") }
    val tpl = remember { mutableStateOf<String?>(null) }
    val plan = remember { mutableStateOf<String?>(null) }
    val loc = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    Screen("New server", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A closed form only adds this notice; the fields and choices below still
                    // render.
                    if (!d.open) item { EmptyState("New servers can’t be made right now.") }
                    // Each fragment is built with its data and states, then invoked with the item
                    // scope as the receiver.
                    item { NewServerBlock(d, name, loc)(this) }
                    item { SectionLabel("Type") }
                    // Templates are emitted by index, and each index builds its fragment from the
                    // full list and the shared tpl state.
                    items(d.templates.size) { NewServerItemContent(d.templates, tpl)(this, it) }
                    // Plans smaller than the picked type needs are greyed out.
                    val min = d.templates.firstOrNull { it.key == tpl.value }?.minMemoryMb ?: 0
                    item { SectionLabel("Plan") }
                    // For a picked template with minMemoryMb 2048, min is 2048. With no pick, or a
                    // key that matches no template, min is 0, so no plan is limited by size.
                    items(d.plans.size) { ServerPlanItem(d.plans, min, plan)(this, it) }
                    item {
                        Text("Your balance: ${d.balance} credits", color = muted, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                        NewServerCreateButton(d, scope, onCreated, env, tpl, plan, name, busy, snack, loc)(this)
                    }
                }
            }
        }
    }
}

/** The name field and the location chips; the first location is picked until another is. */
@Composable
internal fun NewServerBlockContent(opts: NewServerOpts, name: MutableState<String>, loc: MutableState<String?>) {
    // Keyed on opts, this runs again when new options arrive, but only fills an empty choice. An
    // existing pick is kept, and an empty list leaves null.
    LaunchedEffect(opts) { if (loc.value == null) loc.value = opts.locations.firstOrNull() }
    // The name is cut to 40 characters as it is typed.
    OutlinedTextField(name.value, { name.value = it.take(40) }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text("Name") })
    // With no locations, neither the label nor the chips appear, and loc stays null;
    // newServerLocation then yields "".
    if (opts.locations.isNotEmpty()) {
        Text("Location", color = muted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 10.dp))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (l in opts.locations) FilterChip(loc.value == l, { loc.value = l }, { Text(l) })
        }
    }
}

/** A selectable card: outlined in the accent colour when picked, faded when it can't be picked. */
@Composable
internal fun Choice(selected: Boolean, enabled: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    // The border below is drawn with this 22 dp shape.
    val shape = RoundedCornerShape(22.dp)
    // Alpha applies first, then the accent border, then the click handler only when enabled. A
    // disabled card ignores taps but still shows its outline if selected.
    Block(Modifier.alpha(if (enabled) 1f else 0.5f)
        .then(if (selected) Modifier.border(2.dp, accent, shape) else Modifier)
        .then(if (enabled) Modifier.bounceClick(onClick) else Modifier)) { content() }
}

/**
 * The lambda just stores the template key and does not check opt.available.
 */
internal fun NewServerChoiceClick(opt: TemplateOpt, tpl: MutableState<String?>): () -> Unit = { tpl.value = opt.key }

@Composable
internal fun NewServerChoiceLabel(opt: TemplateOpt) = Column {
    Text(opt.name, fontWeight = FontWeight.SemiBold)
    // The description line is skipped when blank, and the warning appears only for unavailable
    // templates.
    if (opt.description.isNotBlank()) Text(opt.description, color = muted, style = MaterialTheme.typography.bodySmall)
    if (!opt.available) Text("Can’t be picked right now", color = warn, style = MaterialTheme.typography.bodySmall)
}

/**
 * Like NewServerChoiceClick, this stores the plan key without any size check.
 */
internal fun NewServerPlanClick(opt: PlanOpt, plan: MutableState<String?>): () -> Unit = { plan.value = opt.key }

// The form's states, read and set by the fragments.
internal fun newServerTemplate(tpl: MutableState<String?>) = tpl.value
internal fun newServerPlan(plan: MutableState<String?>) = plan.value
internal fun newServerName(name: MutableState<String>) = name.value
/**
 * A null location, from no pick or no locations, becomes "".
 */
internal fun newServerLocation(loc: MutableState<String?>) = loc.value.orEmpty()
internal fun newServerBusy(busy: MutableState<Boolean>) = busy.value
internal fun setNewServerBusy(busy: MutableState<Boolean>, v: Boolean) { busy.value = v }
