/*
 * Lists a hosted server's backups and runs restore and delete through confirmation dialogs.
 * BackupsScreen builds a load keyed on the server uuid and an act runner tied to the snackbar and
 * reload, then hands both to BackupsBody. BackupsBody keeps three pieces of remembered state: the
 * name passed to the hero item, and the ids of the backups marked for restore or for delete. Rows
 * only set those ids. A non-null id opens its dialog, and confirming clears the id and passes the
 * API call to act.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import link.vantry.app.BackupsResp

/** A hosted server's backups: the list from the server, make one, restore or delete one. */
@Composable
fun BackupsScreen(uuid: String, onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // The key includes the uuid, so each server has its own load. reload goes to rememberAct, the
    // error view and the pull-to-refresh.
    val (load, reload) = rememberLoad("hostbackups/$uuid") { env.api.backups(uuid) }
    val act = rememberAct(snack, reload)
    Screen("Backups", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) { BackupsBody(load, reload, act, env, uuid) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackupsBody(
    load: Load<BackupsResp>,
    reload: () -> Unit,
    act: (suspend () -> String?) -> Unit,
    env: Env,
    uuid: String,
) {
    // Kept here, outside the hero item that is rebuilt on every composition, so a typed name
    // outlives recomposition of the list.
    val nameState = remember { mutableStateOf("") }
    // Null means no backup is marked. A non-null id opens the matching dialog below and disables
    // the Restore button on every row.
    val restoringState = remember { mutableStateOf<Int?>(null) }
    val deletingState = remember { mutableStateOf<Int?>(null) }

    Scaffold { pad ->
        Box(Modifier.padding(pad)) {
            val data = load.data
            when {
                // The loading and error screens show only while there is no data. Once a list has
                // loaded, a later reload keeps it on screen and shows the refresh indicator
                // instead.
                data == null && load.loading -> Loading()

                // The load has finished with no data, so its error is shown with reload as the
                // retry action.
                data == null -> Problem(load.error ?: "", reload)

                else -> {
                    PullToRefreshBox(
                        isRefreshing = load.loading,
                        onRefresh = reload,
                    ) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // The hero item always comes first, even when there are no backups.
                            item {
                                with(BackupsHeroItem(data, act, env, uuid, nameState)) { Content() }
                            }

                            // With no backups, the empty state sits under the hero item and the
                            // items call below adds no rows.
                            if (data.backups.isEmpty()) {
                                item { EmptyState("No backups yet.") }
                            }

                            // Rows are keyed by backup id, so they keep their identity across
                            // reloads. LazyColumn rejects two items with the same key, so ids must
                            // be unique.
                            items(
                                items = data.backups,
                                key = { it.id },
                            ) { b ->
                                BackupRow(
                                    b = b,
                                    restoringId = restoringState.value,
                                    deletingId = deletingState.value,
                                    setRestoringId = { restoringState.value = it },
                                    setDeletingId = { deletingState.value = it },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // A row only marks the backup; the action runs once the dialog is confirmed.
    restoringState.value?.let { id ->
        AlertDialog(
            onDismissRequest = { restoringState.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        restoringState.value = null
                        act { env.api.restoreBackup(uuid, id) }
                    },
                ) {
                    Text("Restore")
                }
            },
        )
    }

    // Same flow as restore. Dismissing only clears the id. Confirming clears it first, which
    // closes the dialog and re-enables the Delete buttons, and then passes deleteBackup for this
    // uuid and id to act.
    deletingState.value?.let { id ->
        AlertDialog(
            onDismissRequest = { deletingState.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        deletingState.value = null
                        act { env.api.deleteBackup(uuid, id) }
                    },
                ) {
                    Text("Delete")
                }
            },
        )
    }
}
