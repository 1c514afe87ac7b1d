package link.vantry.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** One file of a hosted server as text: edit it and save it back. */
@Composable
fun FileEditorScreen(uuid: String, path: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val text = remember { mutableStateOf("") }
    val original = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val (load, reload) = rememberLoad("$uuid/$path") { env.api.readFile(uuid, path) }
    // The file's content becomes both the text and the saved baseline once it arrives.
    LaunchedEffect(load.data) { load.data?.let { text.value = it.content; original.value = it.content } }

    Screen(path.substringAfterLast('/'), onBack, actions = {
        TextButton(
            onClick = { saving.value = true; scope.launch { saveFile(env, uuid, path, snack, text, original, saving) } },
            enabled = load.data != null && !saving.value && text.value != original.value,
        ) { SaveButtonLabel(saving) }
    }, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad).padding(12.dp)) {
            val data = load.data
            when {
                data == null && load.loading -> Loading()
                data == null -> Problem(load.error ?: "That file couldn’t be read.", reload)
                else -> OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    modifier = Modifier.fillMaxSize(),
                    textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                )
            }
        }
    }
}
