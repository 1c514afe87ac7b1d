/*
 * Shows an editable form for a server's Minecraft settings and saves it on request. Each control
 * builds a changed copy of the settings it was given and writes that copy into mc, a state the
 * caller shares. Nothing is sent while editing. The save button reads and clears the new-world
 * flag, sets mc to null, and passes a SaveSettingsAction to act. That action sends the settings,
 * the server uuid and the wipe flag through env.api.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.McInfo
import link.vantry.app.McSettings

@Composable
internal fun HostSettingsContent(
    info: McInfo,
    settings: McSettings,
    act: (suspend () -> String?) -> Unit,
    env: Env,
    uuid: String,
    mc: MutableState<McSettings?>,
    newWorld: MutableState<Boolean>,
) {
    Text("Minecraft settings", style = MaterialTheme.typography.titleMedium)

    Label("Server software")
    // Only the shown label is reformatted: "PAPER" appears as "Paper", while the value stored in
    // settings stays exactly as it is in info.types.
    Chips(info.types, settings.type, label = { it.lowercase().replaceFirstChar { c -> c.uppercase() } }) { v -> mc.value = settings.copy(type = v) }

    Label("Version")
    // take(20) cuts overlong input instead of rejecting it, so pasting 25 characters keeps only
    // the first 20. The message of the day and seed fields do the same at 120 and 64.
    OutlinedTextField(
        value = settings.version,
        onValueChange = { v -> mc.value = settings.copy(version = v.take(20)) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("e.g. 1.21") },
        singleLine = true,
    )

    Label("Message of the day")
    OutlinedTextField(
        value = settings.motd,
        onValueChange = { v -> mc.value = settings.copy(motd = v.take(120)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
    )

    Label("Difficulty")
    Chips(info.difficulties, settings.difficulty) { v -> mc.value = settings.copy(difficulty = v) }

    Label("Game mode")
    Chips(info.modes, settings.mode) { v -> mc.value = settings.copy(mode = v) }

    Label("World type")
    Chips(info.levelTypes, settings.levelType) { v -> mc.value = settings.copy(levelType = v) }

    // Each number field has weight 1f, so the three fields share the row width equally, after the
    // 10.dp gaps.
    Row(
        Modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        NumberField("Max players", settings.maxPlayers, Modifier.weight(1f)) { mc.value = settings.copy(maxPlayers = it) }
        NumberField("View distance", settings.viewDistance, Modifier.weight(1f)) { mc.value = settings.copy(viewDistance = it) }
        NumberField("Spawn guard", settings.spawnProtection, Modifier.weight(1f)) { mc.value = settings.copy(spawnProtection = it) }
    }

    Spacer(Modifier.height(8.dp))
    Toggle("PvP", settings.pvp) { mc.value = settings.copy(pvp = it) }
    Toggle("Online mode", settings.onlineMode, "Only real Minecraft accounts can join") { mc.value = settings.copy(onlineMode = it) }
    Toggle("Allow flight", settings.allowFlight) { mc.value = settings.copy(allowFlight = it) }
    Toggle("Hardcore", settings.hardcore) { mc.value = settings.copy(hardcore = it) }
    Toggle("Command blocks", settings.commandBlocks) { mc.value = settings.copy(commandBlocks = it) }

    Toggle("Whitelist", settings.whitelist, "Only the players below can join") { mc.value = settings.copy(whitelist = it) }
    Label("Whitelisted players")
    // The text as typed shows while it still reads as the names in settings, so a comma or space
    // typed before the next name stays.
    val whitelistTyped = remember { mutableStateOf("") }
    // Example: typing "Ann, " parses to [Ann], which matches settings.whitelistNames, so "Ann, "
    // stays on screen. If the settings list changes some other way, the parse no longer matches
    // and the joined form "Ann, Bob" shows instead. At first the empty typed text parses to an
    // empty list, so it shows only when no names are saved.
    OutlinedTextField(
        value = whitelistTyped.value.takeIf { names(it) == settings.whitelistNames } ?: settings.whitelistNames.joinToString(", "),
        onValueChange = { v -> whitelistTyped.value = v; mc.value = settings.copy(whitelistNames = names(v)) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Names, separated by commas") },
    )

    Label("Operators")
    // The ops field keeps its own typed text, separate from the whitelist's, and matches it
    // against settings.ops in the same way.
    val opsTyped = remember { mutableStateOf("") }
    OutlinedTextField(
        value = opsTyped.value.takeIf { names(it) == settings.ops } ?: settings.ops.joinToString(", "),
        onValueChange = { v -> opsTyped.value = v; mc.value = settings.copy(ops = names(v)) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Names, separated by commas") },
    )

    Label("Seed")
    OutlinedTextField(
        value = settings.seed,
        onValueChange = { v -> mc.value = settings.copy(seed = v.take(64)) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Random") },
        singleLine = true,
    )

    Spacer(Modifier.height(8.dp))
    // This toggle changes only the local newWorld flag. The flag takes effect only when the save
    // button passes it on.
    Toggle("Start a brand-new world", newWorld.value, "Deletes the current world when saving") { newWorld.value = it }

    Spacer(Modifier.height(10.dp))
    GradientButton(
        if (newWorld.value) "Save and make a new world" else "Save settings",
        {
            val wipeWorld = newWorld.value
            newWorld.value = false
            // Setting mc to null drops the edited copy held in mc, while this click's settings are
            // still passed to the action.
            mc.value = null
            // SaveSettingsAction is a suspend () -> String, which fits the suspend () -> String?
            // that act expects. The settings it carries are the ones from this composition.
            act(SaveSettingsAction(env, uuid, settings, wipeWorld))
        },
        Modifier.fillMaxWidth(),
    )
    Text("Saving restarts the server if it’s running.", color = dim, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
}

/** The names in a typed list, split at commas and spaces. */
private fun names(v: String): List<String> = v.split(',', ' ').map { it.trim() }.filter { it.isNotEmpty() }

/** Saves [settings] as the server's Minecraft settings; [newWorld] makes a new world on the next start. */
private class SaveSettingsAction(
    private val env: Env,
    private val uuid: String,
    private val settings: McSettings,
    private val newWorld: Boolean,
) : suspend () -> String {
    /**
     * The string returned by saveMinecraft is handed back unchanged as the action's result.
     */
    override suspend fun invoke(): String = env.api.saveMinecraft(uuid, settings, newWorld)
}
