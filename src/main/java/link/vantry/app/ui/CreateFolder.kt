/*
 * Creates a folder at the path that join builds from pathState's current folder and name.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState

internal suspend fun createFolder(env: Env, id: String, name: String, pathState: MutableState<String>) {
    env.api.makeFolder(id, join(pathState.value, name))
}
