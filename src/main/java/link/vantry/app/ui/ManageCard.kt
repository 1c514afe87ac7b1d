/*
 * Draws one tappable card: a badge built from the title and colour, then the title in semi-bold
 * over a muted subtitle, with taps on the whole block going to onClick.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ManageCard(title: String, sub: String, color: Color, onClick: () -> Unit) {
    Block(Modifier.bounceClick(onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FeatureBadge(title, color)
            Spacer(Modifier.width(12.dp))
            // Weight 1f lets the text column take all the width left after the badge and the 12 dp
            // gap, so long titles stay inside the row.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(sub, color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
