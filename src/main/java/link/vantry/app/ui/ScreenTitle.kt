/*
 * Supplies the title slot of a LargeTopAppBar as a callable object: the given string in
 * extra-bold, kept to one line that ends in an ellipsis when too long.
 */
package link.vantry.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

/** Title slot of the [LargeTopAppBar]: a single ellipsized line. */
internal class ScreenTitle(
    private val title: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            title,
            fontWeight = FontWeight.ExtraBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
