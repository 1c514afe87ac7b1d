/*
 * Draws the bold button label: the payment wording when card is true, and the request wording
 * otherwise.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class PickForButtonLabel(
    private val card: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (card) "Continue to payment" else "Send request", fontWeight = FontWeight.Bold)
    }
}
