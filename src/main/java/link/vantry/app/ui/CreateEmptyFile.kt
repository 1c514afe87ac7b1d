/*
 * Creates an empty file by writing "" to the path that join builds from pathState's current folder
 * and name.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState

internal suspend fun createEmptyFile(env: Env, id: String, name: String, pathState: MutableState<String>) {
    env.api.writeFile(id, join(pathState.value, name), "")
}
