/*
 * Draws a scrolling list of FileEntry rows as the content of a Box. The list starts with a
 * breadcrumb row for pathState, then an error line while errorState holds text, then an
 * empty-folder message when the list is empty. Each row shows an icon, the name and a detail line.
 * Tapping a row passes the entry, onOpen and pathState to EntryClick, and the "⋯" glyph passes the
 * entry and menuState to SetMenuEntry, so the caller owns all three states.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import link.vantry.app.FileEntry

/**
 * Renders the file list as the content of a Box: call it in a BoxScope, e.g.
 * `with(FilesListContent(...)) { invoke() }`.
 */
internal class FilesListContent(
    private val list: List<FileEntry>,
    private val onOpen: (String) -> Unit,
    private val pathState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val menuState: MutableState<FileEntry?>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { BreadcrumbRow(pathState) }
            val err = errorState.value
            if (err != null) item { errorMessage(err) }
            if (list.isEmpty()) item { emptyFilesMessage() }
            // Lazy list keys must be unique, so each name may appear only once in list; duplicate
            // names make the list throw.
            items(list, key = { it.name }) { f ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(glassFill)
                        .clickable(onClick = EntryClick(f, onOpen, pathState))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(iconFor(f), Modifier.width(30.dp))
                    // The weight takes the width left after the icon and the "⋯", so a long name
                    // is cut with an ellipsis instead of pushing the menu glyph off the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            f.name,
                            fontWeight = if (f.dir) FontWeight.SemiBold else FontWeight.Normal,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Text(
                            if (f.dir) "folder"
                            else size(f.size) + if (f.mtime > 0) " · ${ago(isoOf(f.mtime.toLong()))}" else "",
                            style = MaterialTheme.typography.labelSmall,
                            color = dim,
                        )
                    }
                    // This glyph has its own clickable, so a tap on it goes to SetMenuEntry rather
                    // than to the row's EntryClick.
                    Text(
                        "⋯",
                        Modifier.clip(RoundedCornerShape(10.dp))
                            .clickable(onClick = SetMenuEntry(f, menuState))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = muted,
                    )
                }
            }
        }
    }
}

@Composable
private fun errorMessage(err: String) = Text(err, color = danger, style = MaterialTheme.typography.bodySmall)

@Composable
private fun emptyFilesMessage() = EmptyState("This folder is empty.")

/** A folder, a text-like file or any other file. */
private fun iconFor(f: FileEntry): String = when {
    f.dir -> "📁"
    // A name without a dot yields "" and gets the generic icon. The match is case-sensitive, so
    // "app.LOG" gets 📄 while "app.log" gets 📝.
    f.name.substringAfterLast('.', "") in setOf("txt", "yml", "yaml", "json", "properties", "log", "toml", "cfg", "conf") -> "📝"
    else -> "📄"
}

/** A byte count as "512 B", "1.5 KB", "20 MB". */
private fun size(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    // For 1536 bytes this gives 1.5 and "1.5 KB". For 20971520 bytes it gives 20480, and one loop
    // pass then gives 20 and "20 MB".
    var v = bytes / 1024.0
    var i = 0
    // The loop stops at TB, so larger sizes stay in TB with values of 1024 or more. The test runs
    // before rounding, so 1048575 bytes is 1023.999 KB and prints "1024 KB".
    while (v >= 1024 && i < units.size - 1) { v /= 1024; i++ }
    // Locale.US fixes "." as the separator, so removeSuffix(".0") still matches on devices whose
    // locale uses a comma.
    return String.format(Locale.US, "%.1f", v).removeSuffix(".0") + " " + units[i]
}

/** Epoch seconds as the ISO shape that ago() reads, e.g. "2025-01-01T00:00:00.000Z". */
private fun isoOf(epochSec: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(epochSec * 1000))
