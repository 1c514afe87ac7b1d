package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.concurrent.CancellationException
import link.vantry.app.ApiError

/** The app's [Env], provided at the top of the composition; reading it without a provider fails. */
val LocalEnv = staticCompositionLocalOf<Env> { error("No Env") }

/**
 * The shared fetch core: runs [fetch] on first composition and again whenever [key] changes,
 * and exposes a [Load] plus a stable `() -> Unit` to re-run it. Previous data is kept readable
 * across reloads while `loading` is true; failures keep the old data and set a friendly `error`.
 */
@Composable
fun <T> rememberLoad(
    key: Any?,
    fetch: suspend () -> T,
): Pair<Load<T>, () -> Unit> {
    // Keyed on `key`, so a new key starts from an empty Load; earlier data is kept only across
    // refreshes.
    val state = remember(key) { mutableStateOf(Load<T>()) }
    // Bumped by refresh() to re-run the effect without changing `key`.
    val reloads = remember(key) { mutableIntStateOf(0) }
    // A change to either value cancels the running fetch and starts a new one.
    LaunchedEffect(key, reloads.intValue) {
        // Keep the previous value while marking the load as in flight.
        val prev = state.value
        state.value = Load(data = prev.data, error = null, loading = true)
        try {
            state.value = Load(data = fetch(), error = null, loading = false)
        } catch (e: CancellationException) {
            // Rethrown so a run cancelled by a new key, a refresh or leaving the composition ends
            // quietly and is not recorded as an error.
            throw e
        } catch (e: ApiError) {
            // ApiError messages are shown as they are; any other failure gets the generic text
            // below.
            state.value = Load(data = state.value.data, error = e.message, loading = false)
        } catch (e: Exception) {
            state.value = Load(data = state.value.data, error = "Something went wrong reading that. Try again.", loading = false)
        }
    }
    // Remembered on the per-key counter, so the lambda stays the same object until `key` changes.
    val refresh = remember(reloads) { { reloads.intValue++; Unit } }
    return state.value to refresh
}

@Composable
fun Avatar(imageUrl: String?, name: String, size: Dp = 44.dp, circle: Boolean = false) {
    // Half the size rounds fully, e.g. 44.dp gives a 22.dp radius, which makes a circle.
    val shape = RoundedCornerShape(if (circle) size / 2 else 12.dp)
    if (imageUrl != null) {
        AsyncImage(model = imageUrl, contentDescription = null,
            modifier = Modifier.size(size).clip(shape).background(panel2), contentScale = ContentScale.Crop)
    } else {
        Box(
            modifier = Modifier.size(size).clip(shape).background(accentGradient),
            contentAlignment = Alignment.Center,
        ) {
            // A blank name shows "?" instead of an empty badge.
            val initial = name.trim().take(1).uppercase().ifEmpty { "?" }
            Text(initial, color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
        }
    }
}

@Composable
fun FeatureBadge(label: String, color: Color, size: Dp = 38.dp) {
    val shape = RoundedCornerShape(13.dp)
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(
                Brush.linearGradient(listOf(color.copy(alpha = 0.45f), color.copy(alpha = 0.12f))),
            )
            .border(1.dp, color.copy(alpha = 0.35f), shape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label.trim().take(1).uppercase(),
            color = Color.White,
            fontWeight = FontWeight.Black,
        )
    }
}
