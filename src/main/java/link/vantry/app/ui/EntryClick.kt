package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FileEntry

/** Descends into a directory entry, or hands a file entry's full path to [onOpen]. */
internal class EntryClick(
    private val entry: FileEntry,
    private val onOpen: (String) -> Unit,
    private val path: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A directory changes the current path in place; a file leaves it unchanged and goes to
        // onOpen.
        if (entry.dir) {
            path.value = join(path.value, entry.name)
        } else {
            onOpen(join(path.value, entry.name))
        }
    }
}
