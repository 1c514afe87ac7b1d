package link.vantry.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Suppress("NamedColorUsage")
@Composable
fun VantryTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColors,
        typography = type,
    ) {
        // Filling the whole window with bg means screens that draw no background of their own
        // still sit on the app colour. The ambient gradient backdrop is painted once over it,
        // behind every screen; screens with their own fullscreen background draw over it.
        Surface(modifier = Modifier.fillMaxSize(), color = bg) { Box(
            Modifier
                .fillMaxSize()
                .drawBehind {
                    // The radii scale with width only, so each glow keeps its size whatever the
                    // height. On a 400×800 canvas the violet centre sits at (40, 16) with radius
                    // 400.
                    val w = size.width
                    // The blue centre on the right edge and the cyan one on the bottom edge leave
                    // only part of those glows on screen.
                    val h = size.height
                    // violet glow near the top-left
                    drawRect(
                        Brush.radialGradient(
                            listOf(Color(0xFF7B4DFF).copy(alpha = 0.30f), Color.Transparent),
                            center = Offset(w * 0.10f, h * 0.02f), radius = w * 1.0f,
                        ),
                    )
                    // blue glow on the right edge
                    drawRect(
                        Brush.radialGradient(
                            listOf(Color(0xFF3B82F6).copy(alpha = 0.22f), Color.Transparent),
                            center = Offset(w * 1.0f, h * 0.22f), radius = w * 0.90f,
                        ),
                    )
                    // faint cyan glow at the bottom
                    drawRect(
                        Brush.radialGradient(
                            listOf(Color(0xFF22D3EE).copy(alpha = 0.08f), Color.Transparent),
                            center = Offset(w * 0.30f, h * 1.0f), radius = w * 1.10f,
                        ),
                    )
                },
        ) { content() } }
    }
}
