/*
 * Shows a server-described page and its forms, in the same composable for every page path.
 * WebPageScreen loads the page and keeps a second state, current, that a form submit may fill;
 * each block is then drawn by WebBlock, recursively for nested blocks, with a WebPage bundle
 * carrying the path, reload, snackbar and current down to every form. WebForm keeps one value list
 * per field and, on a button tap, flattens them into name/value pairs and launches submitWebPage
 * with its own busy flag.
 */
package link.vantry.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import link.vantry.app.PageResp
import link.vantry.app.WBlock
import link.vantry.app.WForm
import link.vantry.app.WItem

/**
 * A dashboard page the app has no screen of its own for, rendered from the blocks the server
 * sends (GET /page): text, pills, links, tables, images and forms. A form posts its fields
 * through [submitWebPage] and shows the reply in place.
 */
@Composable
fun WebPageScreen(path: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val (load, reload) = rememberLoad(path) { env.api.page(path) }
    // The reply to a submit replaces the loaded page until the next load.
    val current = remember(load.data) { mutableStateOf<PageResp?>(null) }
    val snack = remember { SnackbarHostState() }
    // A submit reply, once set, is shown in place of the loaded page.
    val page = current.value ?: load.data
    Screen(page?.title ?: "", onBack, snackbarHost = { SnackbarHost(snack) }) { p ->
        Box(Modifier.padding(p)) {
            when {
                // The spinner shows only while there is no page at all, so a reload keeps the old
                // page on screen.
                page == null && load.loading -> Loading()
                // With no page and no load in progress, the error is shown with a retry; an absent
                // error message becomes an empty string.
                page == null -> Problem(load.error ?: "", reload)
                else -> PageBody({ d: PageResp, r ->
                    items(d.blocks) { b -> WebBlock(b, WebPage(path, r, snack, current)) }
                }, page, reload)
            }
        }
    }
}

/** What a block needs from its page to follow links and submit forms. */
private class WebPage(
    val path: String,
    val reload: () -> Unit,
    val snack: SnackbarHostState,
    val current: MutableState<PageResp?>,
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WebBlock(b: WBlock, page: WebPage) {
    val env = LocalEnv.current
    /**
     * The follow lambda below tries the path first and uses the url only when the path is null.
     */
    val openPage = LocalOpenPage.current
    // A path opens in the app (natively where a route matches), a url in the browser.
    val follow = { path: String?, url: String? -> path?.let(openPage) ?: url?.let(env.openExternal) ?: Unit }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        b.title?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
        // Only a block that carries a path or a url gets a clickable text, and it is then drawn in
        // the accent color whatever its tone; otherwise a non-empty tone picks the color, else
        // ink.
        if (b.text.isNotEmpty()) Text(
            b.text,
            modifier = if (b.path != null || b.url != null) Modifier.clickable { follow(b.path, b.url) } else Modifier,
            style = when {
                // A "heading" block takes the heading style even when small is also set.
                b.t == "heading" -> MaterialTheme.typography.headlineSmall
                b.small -> MaterialTheme.typography.bodySmall
                else -> MaterialTheme.typography.bodyMedium
            },
            color = if (b.path != null || b.url != null) accent else toneColor(b.tone).takeIf { b.tone.isNotEmpty() } ?: ink,
        )
        b.sub?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
        (b.image ?: b.src)?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxWidth()) }
        if (b.pills.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A pill of tone "info" is drawn in sky rather than that tone's own color.
            b.pills.forEach { Pill(it.text, toneColor(it.tone).takeIf { _ -> it.tone != "info" } ?: sky) }
        }
        (b.links + b.items).forEach { WebItem(it) { follow(it.path, it.url) } }
        // A table is drawn when it has a header row, body rows, or both.
        if (b.head.isNotEmpty() || b.rows.isNotEmpty()) Block {
            if (b.head.isNotEmpty()) WebCells(b.head, bold = true)
            b.rows.forEach { row ->
                Column(if (row.path != null) Modifier.clickable { follow(row.path, null) } else Modifier) {
                    WebCells(row.cells, bold = false)
                    // A row's actions are forms drawn under its cells and submit through the same
                    // page as every other form.
                    row.actions.forEach { WebForm(it, page) }
                }
            }
        }
        b.form?.let { Block { WebForm(it, page) } }
        b.actions.forEach { WebForm(it, page) }
        // Nested blocks get the same page, so a form at any depth posts to this screen's path and
        // replaces this screen's page.
        b.blocks.forEach { WebBlock(it, page) }
    }
}

@Composable
private fun WebItem(item: WItem, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // An empty text falls back to the label.
        Text(item.text.ifEmpty { item.label }, Modifier.weight(1f), color = if (item.danger) danger else accent)
        // The value is colored ok when the item is on and muted otherwise.
        if (item.value.isNotEmpty()) Text(item.value, color = if (item.on) ok else muted)
    }
}

@Composable
private fun WebCells(cells: List<String>, bold: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Every cell has weight 1, so columns line up with the header only when each row has as
        // many cells as the header.
        cells.forEach { Text(it, Modifier.weight(1f), fontWeight = if (bold) FontWeight.Bold else null, color = if (bold) muted else ink) }
    }
}

/** A form's fields and buttons; a button posts the fields, its own name and value, and the hidden pairs. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WebForm(form: WForm, page: WebPage) {
    val env = LocalEnv.current
    val gate = LocalConfirm.current
    val openPage = LocalOpenPage.current
    val scope = rememberCoroutineScope()
    // Set on a button tap and passed into submitWebPage; while true, every button of this form is
    // disabled.
    val busy = remember { mutableStateOf(false) }
    // One list of values per field, in the form's order; a single-valued field keeps one.
    val values = remember(form) {
        // Lists are rebuilt when the form object changes, and list i belongs to form.fields[i]. A
        // checked checkbox with an empty value starts as ["on"], an unchecked one as [], and a
        // multiple field with values a and b as [a, b].
        form.fields.map { f ->
            mutableStateListOf<String>().apply {
                when {
                    f.multiple -> addAll(f.values)
                    f.kind == "checkbox" || f.kind == "toggle" -> if (f.checked) add(f.value.ifEmpty { "on" })
                    else -> add(f.value)
                }
            }
        }
    }
    // A hidden field draws nothing but keeps its value list, so it is still posted with the other
    // fields.
    form.fields.forEachIndexed { i, f ->
        val v = values[i]
        when {
            f.kind == "hidden" -> {}
            f.kind == "note" || f.kind == "info" -> Text(f.text.ifEmpty { f.label }, color = muted, style = MaterialTheme.typography.bodySmall)
            f.kind == "checkbox" || f.kind == "toggle" -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(f.label, Modifier.weight(1f))
                // The switch is on while the list holds anything; turning it off empties the list,
                // so an unchecked box posts no pair at all.
                Switch(v.isNotEmpty(), { on -> v.clear(); if (on) v.add(f.value.ifEmpty { "on" }) }, enabled = !f.disabled)
            }
            // A chip is selected when its value is in the list. In a multiple field a tap toggles
            // that value; otherwise the tap replaces the list with that single value. A chip is
            // disabled when its field or the option itself is disabled.
            f.options.isNotEmpty() -> Column {
                Text(f.label, color = muted, style = MaterialTheme.typography.labelMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    f.options.forEach { o ->
                        FilterChip(o.value in v, {
                            if (f.multiple) { if (o.value in v) v.remove(o.value) else v.add(o.value) } else { v.clear(); v.add(o.value) }
                        }, { Text(o.label) }, enabled = !f.disabled && !o.disabled)
                    }
                }
            }
            else -> OutlinedTextField(
                v.firstOrNull().orEmpty(), { v.clear(); v.add(it) }, Modifier.fillMaxWidth(),
                label = { Text(f.label) }, placeholder = f.placeholder?.let { { Text(it) } },
                supportingText = f.hint?.let { { Text(it) } }, singleLine = !f.multiline, enabled = !f.disabled,
            )
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Pairs go in a fixed order: hidden pairs first, then field values in form order, then the
        // tapped button. For example, hidden [["id","7"],["x"]], a tags field holding a and b, and
        // a button named go with no value give id=7, tags=a, tags=b, go="". The one-element hidden
        // entry is dropped, and a button without a name adds no pair.
        form.buttons.forEach { btn ->
            Button(
                onClick = {
                    busy.value = true
                    val pairs = form.hidden.filter { it.size == 2 }.map { it[0] to it[1] } +
                        form.fields.flatMapIndexed { i, f -> values[i].map { f.name to it } } +
                        listOfNotNull(btn.name?.let { it to btn.value.orEmpty() })
                    scope.launch { submitWebPage(gate, page.path, form, openPage, page.reload, page.snack, env, pairs, page.current, busy) }
                },
                enabled = !busy.value,
                colors = if (btn.danger) ButtonDefaults.buttonColors(containerColor = danger) else ButtonDefaults.buttonColors(),
            ) { Text(btn.label) }
        }
    }
}
