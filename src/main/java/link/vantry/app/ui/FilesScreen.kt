package link.vantry.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import link.vantry.app.ApiError
import link.vantry.app.FileEntry

/** [name] inside the folder [dir]; "" is the container root. */
internal fun join(dir: String, name: String): String = if (dir.isEmpty()) name else "$dir/$name"

/**
 * A hosted server's files: the folder at the current path, with new file and folder in the bar and
 * rename and delete in each entry's menu. A file opens through [onFile] with its full path.
 */
@Composable
fun FilesScreen(uuid: String, onBack: () -> Unit, onFile: (String) -> Unit) {
    val env = LocalEnv.current
    val scope = rememberCoroutineScope()
    // Saved with the back stack entry, so back from the editor lands in the folder it left.
    val path = rememberSaveable { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val menu = remember { mutableStateOf<FileEntry?>(null) }
    // "file" or "folder" while the new-entry dialog is open.
    val creating = remember { mutableStateOf<String?>(null) }
    val renaming = remember { mutableStateOf<FileEntry?>(null) }
    val deleting = remember { mutableStateOf<FileEntry?>(null) }
    val (load, reload) = rememberLoad("$uuid/${path.value}") { env.api.listFiles(uuid, path.value) }
    // A failed listing shows in the list, under the path, so the crumbs still lead back.
    LaunchedEffect(load.error, path.value) { error.value = load.error }
    // Runs one file op; a failure shows in the list, a success reloads the folder.
    val runOp: (suspend () -> Unit) -> Unit = { op ->
        scope.launch {
            try {
                op()
                error.value = null
                reload()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiError) {
                error.value = e.message
            }
        }
    }

    Screen("Files", onBack, actions = {
        TextButton(onClick = { creating.value = "file" }) { Text("New file") }
        TextButton(onClick = { creating.value = "folder" }) { Text("New folder") }
    }) { pad ->
        Box(Modifier.padding(pad)) {
            if (load.data == null && load.loading) Loading()
            else with(FilesListContent(load.data?.entries.orEmpty(), onFile, path, error, menu)) { invoke() }
        }
    }

    menu.value?.let { f ->
        AlertDialog(
            onDismissRequest = { menu.value = null },
            confirmButton = { TextButton(onClick = { menu.value = null; renaming.value = f }) { Text("Rename") } },
            dismissButton = { TextButton(onClick = { menu.value = null; deleting.value = f }) { Text("Delete", color = danger) } },
            title = { Text(f.name) },
            containerColor = panel,
        )
    }

    creating.value?.let { kind ->
        NameDialog(if (kind == "file") "New file" else "New folder", "") { name ->
            creating.value = null
            if (name != null) runOp {
                if (kind == "file") createEmptyFile(env, uuid, name, path) else createFolder(env, uuid, name, path)
            }
        }
    }

    renaming.value?.let { f ->
        NameDialog("Rename ${f.name}", f.name) { name ->
            renaming.value = null
            if (name != null) runOp { RenameFileEntry(env, uuid, f, name, path)() }
        }
    }

    deleting.value?.let { f ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = {
                TextButton(onClick = { deleting.value = null; runOp { DeleteFileEntry(env, uuid, f, path)() } }) {
                    Text("Delete", color = danger)
                }
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }) { Text("Cancel") } },
            title = { Text("Delete ${f.name}?") },
            text = { Text(if (f.dir) "The folder and everything in it are deleted." else "The file is deleted.", color = muted) },
            containerColor = panel,
        )
    }
}

/** Asks for a name; [done] gets the trimmed name, or null when cancelled. */
@Composable
private fun NameDialog(title: String, initial: String, done: (String?) -> Unit) {
    val name = remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = { done(null) },
        confirmButton = {
            TextButton(onClick = { done(name.value.trim()) }, enabled = name.value.isNotBlank()) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = { done(null) }) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it.take(120) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Name") },
                    singleLine = true,
                )
            }
        },
        containerColor = panel,
    )
}
