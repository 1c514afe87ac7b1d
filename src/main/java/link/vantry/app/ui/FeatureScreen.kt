/*
 * Renders one server feature's settings as a Compose form and sends changed values back. The
 * loaded response is copied into `page`, parsed into form items, and each item is drawn by `Field`
 * or `Picker`. These read the shared `edits` map first and fall back to the item's saved value,
 * and they write through `setEdit`. Save turns `edits` into a JSON object for `saveFeature`,
 * adopts the returned page and drops the edits that were sent. Leaving with unsaved edits first
 * asks whether to discard them.
 */
package link.vantry.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import link.vantry.app.ApiError
import link.vantry.app.Feature
import link.vantry.app.FeatureResp
import link.vantry.app.FormItem
import kotlin.math.abs
import kotlin.math.floor

/**
 * A feature's settings: the schema renders to native controls (toggle → Switch, select →
 * picker, number → validated field, text → field). Edits gather locally and are only sent on
 * Save; the bot's reply is shown verbatim in a snackbar.
 */

@Composable
fun FeatureScreen(serverId: String, key: String, title: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // `load` exposes data, loading and error; `reload` is handed to the error view so a failed
    // fetch can be retried.
    val (load, reload) = rememberLoad("$serverId/$key") { env.api.feature(serverId, key) }

    /**
     * The form is rendered from its own state, not from `load.data` directly. After a save the
     * bot's confirmed settings are adopted here and the sent edits are dropped; a failed save keeps the
     * edits, and an edit made while a save is in flight outlives it.
     */
    val page = remember { mutableStateOf<FeatureResp?>(null) }
    // Holds only values that differ from the saved ones, keyed by control name. Toggles store
    // Booleans and text and number fields store Strings. Because it is snapshot state, any write
    // recomposes the readers, such as `dirty` and the Save button.
    val edits = remember { mutableStateMapOf<String, Any>() }
    // While true, the discard dialog at the bottom of the screen is shown.
    val leaving = remember { mutableStateOf(false) }
    // Set for the length of a save request so a second tap cannot start an overlapping save.
    val saving = remember { mutableStateOf(false) }

    // Reruns whenever the loaded data changes. A fresh non-null response replaces the page and
    // throws away every pending edit. A null value leaves the current page and edits as they are.
    LaunchedEffect(load.data) {
        if (load.data != null) {
            page.value = load.data
            edits.clear()
        }
    }

    val resp = page.value
    // Items are reparsed only when the page changes, and entries that `FormItem.parse` returns
    // null for are skipped. With no page, the list is empty.
    val items = remember(resp) { resp?.items?.mapNotNull { FormItem.parse(it) }.orEmpty() }
    // Recomputed on each composition from `edits`; it enables Save and decides whether going back
    // must ask first.
    val dirty = edits.isNotEmpty()

    // Used as the top bar's back action; with pending edits it opens the discard dialog instead of
    // leaving.
    fun goBack() {
        if (dirty) leaving.value = true else onBack()
    }

    fun save() {
        // Ignores the call while a save is running or before any page has loaded.
        if (saving.value || resp == null) return
        saving.value = true
        // Runs in the composition's scope, so the request is tied to this screen; `saving` is
        // cleared in `finally` however it ends.
        scope.launch {
            try {
                /*
                 * `edits` carries only what was actually changed, keyed by control name.
                 * Toggles go out as JSON booleans, every other value as a JSON string.
                 */
                val sent = edits.toMap()
                // For example, edits {enabled=true, limit="5"} become {"enabled": true, "limit":
                // "5"}, with the number sent as a JSON string.
                val body = JsonObject(
                    sent.mapValues { (_, v) ->
                        when (v) {
                            is Boolean -> JsonPrimitive(v)
                            else -> JsonPrimitive(v.toString())
                        }
                    },
                )
                // The snapshot `sent` was taken before this suspending call, so edits typed
                // meanwhile can be told apart afterwards.
                val r = env.api.saveFeature(serverId, key, body)
                // When the reply carries no feature, the page and all edits stay, so the user can
                // retry; the snackbar is still shown.
                if (r.feature != null) {
                    page.value = r // adopt the confirmed values
                    // An edit made while the save was in flight wasn't sent, so it stays.
                    sent.forEach { (k, v) -> if (edits[k] == v) edits.remove(k) }
                }
                // Whatever the bot says, verbatim: its message (or error) plus any warnings.
                val said = listOfNotNull(r.message ?: r.error) + r.warnings
                // Each part goes on its own line. With no message, no error and no warnings, an ok
                // reply shows "Saved." and any other reply shows "Nothing was saved."
                snack.showSnackbar(said.joinToString("\n").ifEmpty { if (r.ok) "Saved." else "Nothing was saved." })
            } catch (e: ApiError) {
                // Only `ApiError` is caught here; its message is shown, or a fallback when it has
                // none. The edits remain.
                snack.showSnackbar(e.message ?: "That didn’t save.")
            } finally {
                // Cleared even on failure, so Save can be used again.
                saving.value = false
            }
        }
    }

    // The passed title is shown until the page supplies the feature's label.
    Screen(
        title = resp?.feature?.label ?: title,
        onBack = ::goBack,
        actions = {
            TextButton(onClick = ::save, enabled = dirty) { Text("Save") }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // The spinner and the error view appear only while no page exists. Once a page is
            // shown, later loading or errors leave the form on screen.
            when {
                resp == null && load.loading -> Loading()
                // A missing error message is passed on as an empty string.
                resp == null -> Problem(load.error ?: "", reload)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The header appears only when the response includes a feature definition.
                    resp.feature?.let { def -> item { FeatureHeader(def) } }
                    // The offline banner shows above the fields whenever the response reports the
                    // bot as not online.
                    if (!resp.botOnline) item { BotOfflineBanner() }
                    // Shown when the response has no items, or none that parse.
                    if (items.isEmpty()) item {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = panel,
                            border = BorderStroke(1.dp, line),
                        ) {
                            Text(
                                "This feature has nothing to configure here.",
                                modifier = Modifier.padding(20.dp),
                                color = muted,
                            )
                        }
                    }

                    /** Keyed by name and position, so nameless headings and notes still get unique keys. */
                    items(items.withIndex().toList(), key = { nameOf(it.value) + "#" + it.index }) { iv ->
                        Field(iv.value, edits)
                    }

                    // The value returned by `FeatureMoreButton` is invoked with this item scope as
                    // its receiver; the button appears only when the response sets `moreOnWeb`.
                    if (resp.moreOnWeb) item { FeatureMoreButton(serverId, key)(this) }
                    // Leaves space below the last control.
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }

    // Discard clears the edits before calling `onBack`. The count is taken from `edits`, so one
    // edit reads "Your 1 change will be lost." and three read "Your 3 changes will be lost."
    if (leaving.value) {
        AlertDialog(
            onDismissRequest = { leaving.value = false },
            confirmButton = {
                TextButton(onClick = { leaving.value = false; edits.clear(); onBack() }) { Text("Discard") }
            },
            dismissButton = { TextButton(onClick = { leaving.value = false }) { Text("Keep editing") } },
            title = { Text("Discard your changes?") },
            text = {
                Text(
                    "Your ${edits.size} change${if (edits.size == 1) "" else "s"}" +
                        " will be lost.",
                )
            },
            containerColor = panel,
        )
    }
}

/** The feature's badge, name and blurb, with whether it is on. */
@Composable
private fun FeatureHeader(def: Feature) = Block {
    Row(verticalAlignment = Alignment.CenterVertically) {
        FeatureBadge(def.label, parseColor(def.color))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(def.label, fontWeight = FontWeight.SemiBold)
            if (def.blurb.isNotBlank()) Text(def.blurb, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        // No pill is drawn when `on` is null; true shows "On" and false shows "Off".
        def.on?.let { Pill(if (it) "On" else "Off", if (it) ok else dim) }
    }
}

/** The control name of an item, or "" for items that have none. */
private fun nameOf(item: FormItem): String = when (item) {
    is FormItem.Toggle -> item.name
    is FormItem.TextBox -> item.name
    is FormItem.NumberBox -> item.name
    is FormItem.Select -> item.name
    else -> ""
}

/**
 * Draws one form item; headings and notes are display-only. Each editable control shows its
 * pending edit when one of the expected type exists, otherwise the saved value. It writes through
 * `setEdit` with the saved value, so changing a control back to what was saved drops the edit.
 */
@Composable
internal fun Field(item: FormItem, edits: MutableMap<String, Any>) {
    when (item) {
        is FormItem.Heading -> Text(
            item.text,
            modifier = Modifier.padding(top = 10.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        is FormItem.Note -> Text(item.text, color = muted, style = MaterialTheme.typography.bodySmall)
        is FormItem.Toggle -> {
            // An entry that is not a Boolean falls back to the saved value.
            val v = edits[item.name] as? Boolean ?: item.value
            // Tapping anywhere on the row flips the toggle, just as the Switch does. Flipping
            // twice returns to the saved value and removes the edit.
            Block(Modifier.clickable(enabled = !item.disabled) { setEdit(edits, item.name, !v, item.value) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.width(12.dp))
                    Switch(
                        checked = v,
                        onCheckedChange = { setEdit(edits, item.name, it, item.value) },
                        enabled = !item.disabled,
                        colors = SwitchDefaults.colors(checkedThumbColor = bg, checkedTrackColor = accent),
                    )
                }
            }
        }
        is FormItem.TextBox -> {
            val v = edits[item.name] as? String ?: item.value
            val ph = item.placeholder
            val hint = item.hint
            // With a `maxLength` of 4, pasting "abcdef" stores "abcd". The input type "url" picks
            // the URI keyboard, "email" the email keyboard, and anything else plain text.
            // Multiline fields start three lines tall.
            OutlinedTextField(
                value = v,
                onValueChange = { nv ->
                    setEdit(edits, item.name, item.maxLength?.let { nv.take(it) } ?: nv, item.value)
                },
                modifier = Modifier.fillMaxWidth(),
                label = if (item.label.isNotBlank()) { { Text(item.label) } } else null,
                placeholder = if (ph != null) { { Text(ph, overflow = TextOverflow.Ellipsis, maxLines = 3) } } else null,
                supportingText = if (hint != null) { { Text(hint) } } else null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = when (item.inputType) {
                        "url" -> KeyboardType.Uri
                        "email" -> KeyboardType.Email
                        else -> KeyboardType.Text
                    },
                ),
                singleLine = !item.multiline,
                minLines = if (item.multiline) 3 else 1,
            )
        }
        is FormItem.NumberBox -> {
            val v = edits[item.name] as? String ?: item.value
            val d = v.toDoubleOrNull()
            val min = item.min
            val max = item.max
            // An empty field is never flagged. Because `&&` binds tighter than `||`, each bound is
            // checked only when present. With min 1 and max 10, "0" and "-" are flagged and "7" is
            // not.
            val bad = v.isNotEmpty() && (d == null || min != null && d < min || max != null && d > max)
            // For example, min 1.0 and max 10.0 give "1–10", and a min of 0.5 alone gives "at
            // least 0.5".
            val range = when {
                min != null && max != null -> fmt(min) + "–" + fmt(max)
                min != null -> "at least " + fmt(min)
                max != null -> "up to " + fmt(max)
                else -> null
            }
            val sfx = item.suffix
            // The typed text is kept as a String, and values are compared as text. With a saved
            // "5", typing "5.0" counts as a change. Filtering turns "12ab.5" into "12.5". The
            // supporting line joins hint and range, as in "Seconds · 1–10", and is empty when
            // neither exists.
            OutlinedTextField(
                value = v,
                // Keep only digits, '.' and '-', at most 12 characters.
                onValueChange = { nv ->
                    setEdit(edits, item.name, nv.filter { it.isDigit() || it == '.' || it == '-' }.take(12), item.value)
                },
                modifier = Modifier.fillMaxWidth(),
                label = if (item.label.isNotBlank()) { { Text(item.label) } } else null,
                suffix = if (sfx != null) { { Text(sfx) } } else null,
                supportingText = { Text(listOfNotNull(item.hint, range).joinToString(" · ")) },
                isError = bad,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
        is FormItem.Select -> Picker(item, edits)
    }
}

/** Shows whole numbers without a trailing ".0". */
private fun fmt(d: Double): String =
    if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()

/** Records a change, or drops it again once the value is back to the saved one. */
internal fun setEdit(edits: MutableMap<String, Any>, name: String, value: Any, saved: Any?) {
    // Items without a control name are never recorded, matching the "" that `nameOf` gives them.
    if (name.isEmpty()) return
    // A saved toggle of true set to false is recorded; set back to true, the entry is removed and
    // the form is no longer dirty.
    if (value == saved) edits.remove(name) else edits[name] = value
}

@Composable
private fun Picker(item: FormItem.Select, edits: MutableMap<String, Any>) {
    // Whether this picker's option dialog is open; each picker keeps its own flag.
    val open = remember { mutableStateOf(false) }
    val v = edits[item.name] as? String ?: item.value
    // If no option matches the current value, a disabled picker shows its `disabledText` or
    // "Locked", and an enabled one shows "— none —".
    val current = item.options.firstOrNull { it.value == v }?.label
        ?: if (item.disabled) item.disabledText ?: "Locked" else "— none —"

    Column {
        if (item.label.isNotBlank()) {
            Text(
                item.label,
                Modifier.padding(start = 4.dp, bottom = 4.dp),
                color = muted,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The picker opens only when it is enabled and has options, so an empty option list never
        // shows the dialog.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !item.disabled && item.options.isNotEmpty()) { open.value = true },
            shape = RoundedCornerShape(8.dp),
            color = panel,
            border = BorderStroke(1.dp, line),
        ) {
            Row(
                Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    current,
                    Modifier.weight(1f),
                    color = if (item.disabled) dim else ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text("▾", color = dim)
            }
        }
        val hint = item.hint
        if (hint != null) {
            Text(
                hint,
                Modifier.padding(start = 4.dp, top = 4.dp),
                color = dim,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    if (open.value) {
        AlertDialog(
            onDismissRequest = { open.value = false },
            confirmButton = { TextButton(onClick = { open.value = false }) { Text("Close") } },
            title = { Text(item.label.ifBlank { "Choose" }) },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // The option equal to the current value is drawn in the accent color; an
                    // option with a null label shows as empty text.
                    items(item.options) { opt ->
                        Text(
                            opt.label.orEmpty(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Picking the saved option again removes the edit, just as
                                    // reverting any other control does; the dialog then closes.
                                    setEdit(edits, item.name, opt.value, item.value)
                                    open.value = false
                                }
                                .padding(vertical = 12.dp),
                            color = if (opt.value == v) accent else ink,
                        )
                    }
                }
            },
            containerColor = panel,
        )
    }
}
