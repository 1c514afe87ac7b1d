package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FileEntry

class RenameFileEntry(
    private val env: Env,
    private val uuid: String,
    private val entry: FileEntry?,
    private val newName: String,
    private val dir: MutableState<String>,
) {
    suspend operator fun invoke() {
        val api = env.api
        // Throws NullPointerException when entry is null; dir is read on each call, not
        // at construction.
        val path = join(dir.value, entry!!.name)
        api.renameFile(uuid, path, newName)
    }
}
