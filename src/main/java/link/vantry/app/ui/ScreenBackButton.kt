package link.vantry.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation slot of the [LargeTopAppBar]: a back button when [onBack] is set, otherwise nothing. */
internal class ScreenBackButton(
    private val onBack: (() -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null onBack emits nothing, so no back button is shown.
        onBack?.let { back ->
            IconButton(onClick = back) {
                // The auto-mirrored arrow flips in right-to-left layouts; "Back" is its
                // accessibility description.
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back")
            }
        }
    }
}
