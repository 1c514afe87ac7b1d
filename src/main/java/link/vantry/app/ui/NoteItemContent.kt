package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import link.vantry.app.Note

/** Lazy list item content for one ticket note, shown inside a [Block]. */
class NoteItemContent(private val items: List<Note>) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    // items[i] throws when i is outside the list; each note is wrapped in its own Block.
    val note = items[i]
    Block {
      Text(note.body)
    }
  }
}
