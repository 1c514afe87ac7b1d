/*
 * Renders one message from a list as a rounded card: a header row with author and relative time,
 * optional body text, one line per embed, then each attachment as either an inline image or a file
 * label. The class holds the list and the Env, and invoke reads items[i] to build the card. Clicks
 * go through env.openExternal, using lambdas that are remembered per env and url.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import link.vantry.app.Message

/** Lazy list item content for one ticket message: header, text, embeds and attachments. */
internal class MessageItemContent(private val items: List<Message>, private val env: Env) {

  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // Throws IndexOutOfBoundsException if i is outside the list's bounds.
    val message = items[i]
    // Clipping comes before the background so the fill follows the rounded corners, and padding
    // comes after it so the padding sits inside the fill.
    Column(
      modifier =
        Modifier.fillMaxWidth()
          .clip(RoundedCornerShape(12.dp))
          .background(if (message.bot) panel2 else panel)
          .padding(12.dp),
    ) {
      Row {
        // weight(1f) gives the author all the leftover width, so a long name is cut to one line
        // with an ellipsis and the time label keeps its place.
        Text(
          message.author,
          color = if (message.bot) accent2 else ink,
          fontWeight = FontWeight.SemiBold,
          modifier = Modifier.weight(1f),
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          softWrap = false,
        )
        Text(ago(message.at), style = MaterialTheme.typography.labelSmall, color = dim)
      }
      // Whitespace-only text is skipped, so a message with only attachments shows no empty line.
      if (message.text.isNotBlank())
        Text(message.text, style = MaterialTheme.typography.bodyMedium)
      message.embeds.forEach { embed ->
        Text("▍$embed", color = muted, style = MaterialTheme.typography.bodySmall)
      }
      message.attachments.forEach { attachment ->
        val url = attachment.url
        // The url is copied into a local so the null check smart-casts it. An image with no url
        // falls through to a plain file label.
        if (attachment.image && url != null) {
          AsyncImage(
            model = url,
            contentDescription = attachment.name,
            modifier =
              Modifier.padding(top = 6.dp)
                .fillMaxWidth()
                .heightIn(max = 260.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = remember(env, url) { OpenImageAction(env, url) }),
          )
        } else {
          // A label with a null url is drawn muted and gets no click handler.
          Text(
            "📎 ${attachment.name}",
            color = if (url != null) accent else muted,
            modifier =
              if (url != null)
                Modifier.clickable(onClick = remember(env, url) { OpenAttachmentAction(env, url) })
              else Modifier,
          )
        }
      }
    }
  }
}

/** Opens an image attachment outside the app. */
private fun OpenImageAction(env: Env, url: String): () -> Unit = { env.openExternal(url) }

/** Opens a file attachment outside the app. */
private fun OpenAttachmentAction(env: Env, url: String): () -> Unit = { env.openExternal(url) }
