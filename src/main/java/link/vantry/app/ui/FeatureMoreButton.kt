/*
 * Renders a full-width button that opens a web path built from serverId and key, such as
 * "/servers/12/f/alerts" for serverId "12" and key "alerts".
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class FeatureMoreButton(
    private val serverId: String,
    private val key: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A composition local can only be read during composition, not inside the onClick lambda,
        // so it is captured here.
        val openWeb = LocalOpenWeb.current
        GradientButton(
            text = "More for this feature",
            onClick = { openWeb("/servers/$serverId/f/$key") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
