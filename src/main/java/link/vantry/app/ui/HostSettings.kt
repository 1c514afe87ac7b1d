/*
 * Builds a server's settings screen from data loaded for one uuid, plus small input controls that
 * other screens reuse. HostSettingsScreen loads the settings and lists editable blocks in a
 * scrolling column. It opens one of three confirmation dialogs, driven by shared state: the chosen
 * Minecraft action, the reinstall flag and the delete flag. Every server call here goes through
 * act, built from the snackbar and the reload function. Chips, Toggle and Label keep no state of
 * their own, and NumberField keeps only its text; all of them report picks and edits back through
 * callbacks.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import link.vantry.app.McAction
import link.vantry.app.McSettings

/**
 * Shows settings for the server with this uuid. onDeleted runs only after a delete call returns,
 * and onAdvanced does nothing unless the caller supplies it.
 */
@Composable
fun HostSettingsScreen(
    uuid: String,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    onAdvanced: () -> Unit = {},
) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The key ties loading to this uuid; reload fetches again and is also handed to act.
    val (load, reload) = rememberLoad("hostsettings/$uuid") { env.api.hostSettings(uuid) }
    val act = rememberAct(snack, reload)
    // These drafts are held here rather than inside the list items, whose remembered state Compose
    // drops when they scroll out of view.
    val name = remember { mutableStateOf<String?>(null) }
    val vars = remember { mutableStateOf<String?>(null) }
    // Minecraft edits are held locally over what the server reported until saved.
    val edited = remember { mutableStateOf<McSettings?>(null) }
    // newWorld is only read and written by HostSettingsContent.
    val newWorld = remember { mutableStateOf(false) }
    val reinstall = remember { mutableStateOf(false) }
    // reinstall and delete are passed as state objects to DangerItem, which can set them. The
    // delegates below let this function read and clear the same values, which is what opens and
    // closes the two dialogs.
    val delete = remember { mutableStateOf(false) }
    var reinstalling by reinstall
    var deleting by delete
    // Non-null while an action's dialog is open; the action buttons set it and every way out of
    // the dialog clears it.
    var mcAct by remember { mutableStateOf<McAction?>(null) }

    Screen("Server settings", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        val data = load.data
        // Without loaded data the list isn't built, and only a retry button that calls reload is
        // shown.
        if (data == null) {
            TextButton(onClick = reload, modifier = Modifier.padding(pad)) { Text("Try again") }
            return@Screen
        }

        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { NameFieldBlock(data, act, env, uuid, name) }
            item { VarsItem(data, act, env, uuid, vars) }
            // The Minecraft blocks appear only when the server reports Minecraft data. The
            // settings block shows local edits when there are any, otherwise the server's own
            // settings.
            data.minecraft?.let { mc ->
                item { Block { HostSettingsContent(mc, edited.value ?: mc.settings, act, env, uuid, edited, newWorld) } }
                item {
                    Block {
                        Text("Minecraft actions", style = MaterialTheme.typography.titleMedium)
                        mc.actions.forEach { a ->
                            TextButton(onClick = { mcAct = a }) { Text(a.label) }
                        }
                    }
                }
            }
            item { TextButton(onClick = onAdvanced) { Text("More settings") } }
            item { DangerItem(reinstall, delete) }
        }
    }

    // v is remembered per action key, so picking another action starts with an empty field.
    mcAct?.let { a ->
        var v by remember(a.key) { mutableStateOf("") }
        // Example: with needs "player" and "  Steve " typed, the call gets player "Steve" and text
        // null; with needs null, both are null. Input is cut to 200 characters.
        AlertDialog(
            onDismissRequest = { mcAct = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        mcAct = null
                        val value = v.trim()
                        // The value goes as the player or the text, whichever the action needs.
                        act { env.api.mcAction(uuid, a.key, value.takeIf { a.needs == "player" }, value.takeIf { a.needs == "text" }) }
                    },
                    // An action that needs no player or text runs without one.
                    enabled = v.isNotBlank() || a.needs == null,
                ) { Text("Run") }
            },
            dismissButton = { TextButton(onClick = { mcAct = null }) { Text("Cancel") } },
            title = { Text(a.label) },
            text = {
                if (a.needs != null) OutlinedTextField(
                    value = v,
                    onValueChange = { v = it.take(200) },
                    label = { Text(a.label) },
                    singleLine = true,
                )
            },
            containerColor = panel,
        )
    }

    if (reinstalling) {
        // wipe is remembered inside the if, so it leaves composition when the dialog closes and
        // starts false each time the dialog reopens.
        var wipe by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { reinstalling = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        reinstalling = false
                        // The choice is taken as it stands when confirmed.
                        val wipeFiles = wipe
                        act { env.api.reinstall(uuid, wipeFiles) }
                    },
                ) { Text("Reinstall") }
            },
            dismissButton = { TextButton(onClick = { reinstalling = false }) { Text("Cancel") } },
            title = { Text("Reinstall server?") },
            text = {
                Column {
                    Text("The server is rebuilt from its type with your current variables.", color = muted)
                    Toggle("Also wipe all files", wipe, "Everything on the server is deleted") { wipe = it }
                }
            },
            containerColor = panel,
        )
    }

    if (deleting) {
        // Read from the latest load, so an unloaded name becomes empty, which the blank check then
        // keeps from ever matching.
        val real = load.data?.name ?: ""
        // typed likewise leaves composition with the dialog, so each opening starts empty.
        var typed by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { deleting = false },
            confirmButton = {
                // Deleting only unlocks once the server's exact name is typed; blank never matches,
                // not even a server whose name hasn't loaded.
                TextButton(
                    onClick = {
                        deleting = false
                        act {
                            // Only the trimmed text is sent, so with the name "lobby", typing
                            // "lobby " enables Delete and sends "lobby". If this call throws,
                            // onDeleted is never reached.
                            val note = env.api.deleteServer(uuid, typed.trim())
                            onDeleted()
                            note
                        }
                    },
                    enabled = typed.isNotBlank() && typed.trim() == real,
                ) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleting = false }) { Text("Cancel") } },
            title = { Text("Delete $real?") },
            text = {
                Column {
                    Text(
                        "The server and all its files are deleted for good, and charges stop. Type its name to confirm.",
                        color = muted,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = typed,
                        onValueChange = { typed = it },
                        placeholder = { Text(real) },
                        singleLine = true,
                    )
                }
            },
            containerColor = panel,
        )
    }
}

/**
 * Draws one pill per option and marks the one equal to picked; if picked matches no option, none
 * is marked. The default label turns "creative_mode" into "Creative mode", and tapping a pill only
 * reports it through onPick.
 */
@Composable
internal fun Chips(options: List<String>, picked: String, label: (String) -> String = { it.replace('_', ' ').replaceFirstChar { c -> c.uppercase() } }, onPick: (String) -> Unit) {
    // FlowRow wraps pills onto new lines when they don't fit the width.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A corner radius far beyond the pill's height rounds its ends fully.
        options.forEach { o ->
            Text(label(o),
                modifier = Modifier.clip(RoundedCornerShape(999.dp))
                    .background(if (o == picked) Color(0xFF6366F1) else Color.White.copy(0.07f))
                    .clickable { onPick(o) }.padding(horizontal = 12.dp, vertical = 7.dp),
                color = if (o == picked) Color.White else muted, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * A labelled switch row; the subtitle is optional and the checked state always comes from the
 * caller.
 */
@Composable
internal fun Toggle(title: String, checked: Boolean, subtitle: String? = null, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all the width the switch doesn't use, keeping the switch at
        // the right edge.
        Column(Modifier.weight(1f)) {
            Text(title)
            subtitle?.let { Text(it, color = dim, style = MaterialTheme.typography.labelSmall) }
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = SwitchDefaults.colors(checkedTrackColor = accent))
    }
}

/**
 * Section heading with more space above than below.
 */
@Composable
internal fun Label(text: String) = Text(text, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
    color = muted, style = MaterialTheme.typography.labelMedium)

/**
 * Edits a whole number of at most three digits, so from 0 to 999.
 */
@Composable
internal fun NumberField(label: String, value: Int, modifier: Modifier, onValue: (Int) -> Unit) {
    // Keyed by value: when the caller passes a new number back, the text is rebuilt from it, so
    // typing "007" and getting 7 back shows "7".
    var text by remember(value) { mutableStateOf(value.toString()) }
    // Non-digits are dropped and the text is cut to three characters, so "12a45" becomes "124". An
    // emptied field parses to null and onValue isn't called, leaving the caller's last number in
    // place.
    OutlinedTextField(
        value = text,
        onValueChange = { t -> text = t.filter { it.isDigit() }.take(3); text.toIntOrNull()?.let(onValue) },
        label = { Text(label, maxLines = 1) }, singleLine = true, modifier = modifier,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
