/*
 * Defines the app's dark visual language and a kit of Compose building blocks that draw with it.
 * Palette colors and the glass brushes feed the Material color scheme (DarkColors), the type scale
 * (type) and every composable below. Text styles come from MaterialTheme.typography, so the
 * surrounding theme decides them. Hero and Loading each run an infinite transition whose value is
 * read only inside drawBehind, so the animation triggers redraws rather than recomposition.
 * bounceClick shares one interaction source between press tracking and clickable, so the scale
 * follows that clickable's own presses.
 */
package link.vantry.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// App palette.
val bg = Color(0xFF070A18)
val panel = Color(0xFF111631)
val panel2 = Color(0xFF1A2145)
val line = Color(0xFF283157)
val ink = Color(0xFFF1F3FB)
val muted = Color(0xFFA6AECB)
val dim = Color(0xFF66708F)
val accent = Color(0xFF8B8CFF)
val accent2 = Color(0xFFA77BFF)
val sky = Color(0xFF4FB6FF)
val ok = Color(0xFF3EE0A0)
val warn = Color(0xFFFFC15A)
val danger = Color(0xFFFF6B8E)

/**
 * Five stops, in order, for Hero's drifting gradient; Brush.linearGradient spreads any number of
 * stops evenly, so the list can grow or shrink without other edits.
 */
private val HERO_COLORS = listOf(
    Color(0xFFA855F7), Color(0xFF7C3AED), Color(0xFF6366F1), Color(0xFF3B82F6), Color(0xFF06B6D4),
)

/**
 * With no start or end given, the gradient runs from the top-left to the bottom-right of whatever
 * area it fills. GradientButton, GradientText and Problem's badge all share it.
 */
val accentGradient: Brush = Brush.linearGradient(listOf(Color(0xFF9B5CF6), Color(0xFF6366F1), Color(0xFF3B82F6)))

/// Frosted-glass material: a faint top-lit fill plus a light, gradient "edge".
val glassFill: Brush =
    Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.085f), Color.White.copy(alpha = 0.035f)))
/**
 * Fades out faster than glassFill brightens, so the 1dp border reads as a lit top rim. Block,
 * StatTile and Loading always use the two brushes together.
 */
val glassEdge: Brush =
    Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.18f), Color.White.copy(alpha = 0.04f)))

/**
 * Maps Material roles onto the palette. All five surfaceContainer roles reuse bg, panel or panel2,
 * so Material components that pick these roles get the app's own panel shades instead of the
 * library's tonal defaults.
 */
internal val DarkColors = darkColorScheme(
    primary = Color(0xFF7C7FFF), onPrimary = Color.White,
    secondary = accent2, onSecondary = Color.White,
    secondaryContainer = Color(0xFF2A2F6B), onSecondaryContainer = ink,
    tertiary = sky, background = bg, onBackground = ink,
    surface = panel, onSurface = ink,
    surfaceVariant = panel2, onSurfaceVariant = muted,
    error = danger, onError = Color.White,
    outline = line, outlineVariant = line,
    surfaceContainer = panel, surfaceContainerHigh = panel2,
    surfaceContainerHighest = panel2, surfaceContainerLow = panel, surfaceContainerLowest = bg,
)

/**
 * Each style in type copies only weight and letter spacing from the default scale, so sizes and
 * line heights stay Material's. Any style not listed here keeps its default entirely.
 */
private val base = Typography()
internal val type = Typography(
    displaySmall = base.displaySmall.copy(fontWeight = FontWeight.Black, letterSpacing = (-0.5).sp),
    headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.Black, letterSpacing = (-0.6).sp),
    headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp),
    headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.3).sp),
    titleLarge = base.titleLarge.copy(fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.2).sp),
    titleMedium = base.titleMedium.copy(fontWeight = FontWeight.Bold),
    labelMedium = base.labelMedium.copy(letterSpacing = 0.4.sp),
)

/**
 * Accepts "RRGGBB" with or without one leading '#', and prefixes FF for full opacity: "#3EE0A0"
 * becomes "FF3EE0A0", which parses to 0xFF3EE0A0. Any other length, including 8-digit strings that
 * carry their own alpha, returns fallback. Non-hex characters make toLong throw, and the catch
 * also returns fallback.
 */
fun parseColor(hex: String, fallback: Color = accent): Color = try {
    val clean = hex.removePrefix("#")
    if (clean.length == 6) Color(("FF$clean").toLong(16)) else fallback
} catch (e: Throwable) { fallback }

/// A glass surface: soft fill, edge, content padding.
@Composable
fun Block(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // clip runs before the caller's modifier, so a caller's clickable ripple is cut to the rounded
    // shape. fillMaxWidth comes first, so a width modifier passed in is coerced back to full
    // width.
    val shape = RoundedCornerShape(22.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .then(modifier)
            .background(glassFill)
            .border(1.dp, glassEdge, shape)
            .padding(16.dp),
    ) { content() }
}

/// The action-card hero: a slowly drifting 5-stop gradient with two soft "orb" shapes
/// behind the content.
@Composable
fun Hero(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(28.dp)
    // t moves linearly from 0 to 1 over 9 s, then back again (Reverse), so the drift never jumps.
    val transition = rememberInfiniteTransition(label = "hero")
    val t = transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(9000, easing = LinearEasing), RepeatMode.Reverse),
        label = "t",
    )
    // Here the caller's modifier is applied outermost. shadow comes before clip, so the tinted
    // shadow falls outside the rounded edge instead of being cut off.
    Column(
        modifier
            .fillMaxWidth()
            .shadow(28.dp, shape, ambientColor = Color(0xFF7C4DFF), spotColor = Color(0xFF6366F1))
            .clip(shape)
            .drawBehind {
                // As t goes 0→1, the gradient's start x moves from -0.4w to +0.1w and its end x
                // from 1.0w to 1.4w. At width 300 that is -120→30 and 300→420, so the bands slide
                // right and stretch slightly.
                drawRect(
                    Brush.linearGradient(
                        colors = HERO_COLORS,
                        start = Offset(-size.width * 0.4f + size.width * 0.5f * t.value, 0f),
                        end = Offset(size.width * (1.0f + t.value * 0.4f), size.height),
                    ),
                )
                // Centered just past the right edge and above the top, with radius 0.9 × height.
                // After clipping, only its lower-left arc shows as a pale orb.
                drawCircle(
                    color = Color.White.copy(alpha = 0.10f),
                    radius = size.height * 0.9f,
                    center = Offset(size.width * 1.02f, -size.height * 0.15f),
                )
                // A smaller, fainter orb centered below the bottom edge near the right, showing
                // only its upper part.
                drawCircle(
                    color = Color.White.copy(alpha = 0.06f),
                    radius = size.height * 0.6f,
                    center = Offset(size.width * 0.82f, size.height * 1.15f),
                )
            }
            .border(
                1.dp,
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.35f), Color.White.copy(alpha = 0.05f))),
                shape,
            )
            .padding(22.dp),
    ) { content() }
}

/// A frosted glass tile: an uppercase label with a [Glow] dot in the value color,
/// the tinted value, and an optional caption; tappable when [onClick] is set.
@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier, valueColor: Color = ink, caption: String? = null, onClick: (() -> Unit)? = null) {
    // bounceClick sits after clip, so its ripple stays inside the rounded shape. It sits before
    // background, border and padding, so its scale layer shrinks the whole tile.
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier
            .clip(shape)
            .then(if (onClick != null) Modifier.bounceClick(onClick) else Modifier)
            .background(glassFill)
            .border(1.dp, glassEdge, shape)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dot takes valueColor, so tinting the value also tints its marker.
            Glow(color = valueColor, dotSize = 7.dp)
            Spacer(Modifier.width(7.dp))
            Text(
                label.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = muted,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(value, style = MaterialTheme.typography.headlineSmall, color = valueColor, maxLines = 1)
        // With a null caption nothing is added, and the tile is one line shorter.
        if (caption != null) {
            Text(caption, style = MaterialTheme.typography.labelSmall, color = dim, maxLines = 1)
        }
    }
}

/// A bloom dot — a solid core with a soft halo behind it.
@Composable
fun Glow(color: Color, dotSize: Dp = 8.dp) {
    // The halo radius is 1.1 × minDimension, more than twice the core's 0.5 × minDimension. With
    // an 8dp dot the core radius is 4dp and the halo 8.8dp, spilling 4.8dp past the box.
    // drawBehind does not clip, so the halo shows unless a parent clips it.
    Box(
        Modifier
            .size(dotSize)
            .drawBehind {
                drawCircle(color = color.copy(alpha = 0.35f), radius = size.minDimension * 1.1f)
                drawCircle(color = color, radius = size.minDimension / 2)
            },
    )
}

/// Section label — title + an optional accent-colored tappable action on the right.
@Composable
fun SectionHeader(title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    // The title's weight(1f) takes all spare width, pushing the action to the right edge.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 14.dp, end = 4.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        // The action appears only when both label and callback are set; either one alone shows
        // nothing.
        if (actionLabel != null && onAction != null) {
            Text(
                actionLabel, Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onAction).padding(6.dp),
                style = MaterialTheme.typography.labelLarge, color = accent,
            )
        }
    }
}

/// Pill-shaped accent-gradient primary button; dimmed and inert when disabled.
@Composable
fun GradientButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // A 999dp radius exceeds half the 50dp height, so Compose scales the corners down into a full
    // pill at any width.
    val shape = RoundedCornerShape(999.dp)
    // alpha comes before shadow, so dimming covers the whole button. clickable(enabled = false)
    // ignores taps and shows no ripple.
    Box(
        modifier
            .height(50.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .shadow(if (enabled) 14.dp else 0.dp, shape, ambientColor = Color(0xFF6366F1), spotColor = Color(0xFF6366F1))
            .clip(shape)
            .background(accentGradient)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
    }
}

/// Text filled with the accent gradient.
@Composable
fun GradientText(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    // A brush in TextStyle takes over from the color. copy keeps the caller's size, weight and
    // other fields.
    Text(text, modifier = modifier, style = style.copy(brush = accentGradient))
}

/**
 * A tinted capsule made from one color: 14% alpha fill, 28% alpha border, then a full-strength
 * Glow dot and label. Any Color gives a matching badge.
 */
@Composable
fun Pill(text: String, color: Color) {
    val shape = RoundedCornerShape(999.dp)
    Row(
        Modifier
            .clip(shape)
            .background(color.copy(alpha = 0.14f))
            .border(1.dp, color.copy(alpha = 0.28f), shape)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Glow(color = color, dotSize = 6.dp)
        Spacer(Modifier.size(6.dp))
        Text(text, style = MaterialTheme.typography.labelMedium, color = color, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/// Dark placeholder blocks with a moving shimmer highlight, shown while loading.
@Composable
fun Loading() {
    // x runs 0→1 every 1.2 s and then restarts from 0 (Restart, not Reverse).
    val transition = rememberInfiniteTransition(label = "shimmer")
    val x = transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), label = "x",
    )
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // One tall placeholder followed by four shorter ones, each height in dp.
        listOf(150, 84, 84, 84, 84).forEach { h ->
            val shape = RoundedCornerShape(22.dp)
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(h.dp)
                    .clip(shape)
                    .background(glassFill)
                    .border(1.dp, glassEdge, shape)
                    .drawBehind {
                        // The highlight spans from w(2x−1) to w(2x−0.4). At x=0 that is -w to
                        // -0.4w, wholly off the left edge; at x=1 it is w to 1.6w, wholly off the
                        // right. The band therefore sweeps fully across, and the restart jump is
                        // never visible.
                        val w = size.width
                        drawRect(
                            Brush.linearGradient(
                                colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.07f), Color.Transparent),
                                start = Offset(w * (x.value * 2 - 1), 0f),
                                end = Offset(w * (x.value * 2 - 0.4f), size.height),
                            ),
                        )
                    },
            )
        }
    }
}

/// Centered error state with an optional retry button.
@Composable
fun Problem(message: String, onRetry: (() -> Unit)?) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(76.dp).clip(CircleShape).background(accentGradient),
            contentAlignment = Alignment.Center,
        ) { Text("!", color = Color.White, style = MaterialTheme.typography.headlineLarge) }
        Spacer(Modifier.height(18.dp))
        Text(message, color = muted, textAlign = TextAlign.Center)
        // The button appears only when a retry callback is given; otherwise the message stands
        // alone.
        if (onRetry != null) {
            Spacer(Modifier.height(20.dp))
            GradientButton("Try again", onClick = onRetry)
        }
    }
}

/// An empty list's quiet line, in a card.
@Composable
fun EmptyState(text: String = "Nothing here yet.") {
    // Reuses Block, so empty lists get the same glass card as filled content.
    Block { Text(text, color = muted, style = MaterialTheme.typography.bodyMedium) }
}

/// Press-bounce: squash slightly under the finger, spring back on release.
fun Modifier.bounceClick(onClick: () -> Unit): Modifier = composed {
    // remember keeps one source per modified element across recompositions. Passing it to
    // clickable below makes pressed reflect this element's own touches.
    val source = remember { MutableInteractionSource() }
    val pressed = source.collectIsPressedAsState()
    // Pressing targets 0.965, a 3.5% shrink. A damping ratio below 1 lets the spring overshoot
    // slightly past 1 on release before settling.
    val scale by animateFloatAsState(
        targetValue = if (pressed.value) 0.965f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 600f),
        label = "press",
    )
    // The layer comes before clickable, so the scale applies to the clickable's drawing, including
    // its ripple.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = source, indication = LocalIndication.current, onClick = onClick)
}

/// The app mark: a gradient shield with a white check, drawn as Canvas paths so it
/// stays crisp at any size.
@Composable
fun VantryMark(markSize: Dp, modifier: Modifier = Modifier) {
    // Every point is a fraction of w and h, so the mark scales with markSize; a non-square size
    // would stretch it.
    Canvas(modifier.size(markSize)) {
        val w = size.width; val h = size.height
        // Four cubics run clockwise from the top center: to the right shoulder, down to the bottom
        // tip, up to the left shoulder and back to the top. The control points mirror about x =
        // 0.5w, so the shield is symmetric.
        val drop = Path().apply {
            moveTo(w * 0.5f, h * 0.04f)
            cubicTo(w * 0.66f, h * 0.13f, w * 0.8f, h * 0.17f, w * 0.92f, h * 0.18f)
            cubicTo(w * 0.93f, h * 0.55f, w * 0.8f, h * 0.8f, w * 0.5f, h * 0.96f)
            cubicTo(w * 0.2f, h * 0.8f, w * 0.07f, h * 0.55f, w * 0.08f, h * 0.18f)
            cubicTo(w * 0.2f, h * 0.17f, w * 0.34f, h * 0.13f, w * 0.5f, h * 0.04f)
            close()
        }
        drawPath(
            drop,
            brush = Brush.linearGradient(
                colors = listOf(Color(0xFF8B9CFF), Color(0xFF7C3AED), Color(0xFFC084FC)),
                start = Offset.Zero, end = Offset(w, h),
            ),
        )
        // The rim stroke is 2.5% of the width and centered on the path, so half of it lies outside
        // the fill.
        drawPath(drop, color = Color.White.copy(alpha = 0.18f), style = Stroke(width = w * 0.025f))
        val check = Path().apply {
            // Three points: a short stroke down-right, then a longer one up-right.
            moveTo(w * 0.30f, h * 0.50f); lineTo(w * 0.45f, h * 0.64f); lineTo(w * 0.72f, h * 0.36f)
        }
        // The stroke is 8.5% of the width, with round caps and joins so the check's ends and
        // corner stay smooth at any size.
        drawPath(check, color = Color.White, style = Stroke(width = w * 0.085f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
