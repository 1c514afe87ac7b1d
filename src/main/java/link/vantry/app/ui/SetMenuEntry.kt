package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.FileEntry

/** Opens the context menu for [entry]. */
internal class SetMenuEntry(private val entry: FileEntry, private val menu: MutableState<FileEntry?>) : () -> Unit {
    override fun invoke() {
        // A non-null value marks the menu as open for this entry.
        menu.value = entry
    }
}
