package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FileEntry

class DeleteFileEntry(
    private val env: Env,
    private val uuid: String,
    private val entry: FileEntry,
    private val dir: MutableState<String>,
) {
    suspend operator fun invoke() {
        // dir is read at call time, so the deleted path follows later changes to it.
        val path = join(dir.value, entry.name)
        env.api.deleteFile(uuid, path)
    }
}
