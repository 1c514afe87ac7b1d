/*
 * Compose screens for hosting: the list of hosted servers, one server's control screen, the
 * credits screen and an optional rewards card, plus the number formatters they share. Each screen
 * loads its data through rememberLoad under a string key, shows Loading on the first fetch,
 * Problem with a retry when that fetch fails, and otherwise the content inside pull-to-refresh.
 * The server screen also polls live status and a console log cursor in loops started by
 * WhileVisible. Those loops stop when the screen drops below STARTED and restart when it returns.
 */
package link.vantry.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import link.vantry.app.HostCard
import link.vantry.app.HostStatus
import link.vantry.app.LogLine
import link.vantry.app.Rewards
import link.vantry.app.Sample
import java.util.Locale

/** Runs [block] while the screen's lifecycle is at least STARTED, restarting it whenever [key] changes. */
@Composable
private fun WhileVisible(key: Any?, block: suspend CoroutineScope.() -> Unit) {
    val owner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner as well as key, so a new owner restarts it.
    // repeatOnLifecycle cancels block below STARTED and relaunches it from the top, so any locals
    // inside block start fresh each time.
    LaunchedEffect(key, owner) { owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block) }
}

/**
 * Any tone not listed, including an empty one, falls back to dim.
 */
internal fun toneColor(tone: String) = when (tone) {
    "on" -> ok
    "bad" -> danger
    "busy" -> warn
    else -> dim
}

/** Megabytes as a short readable figure: 512 MB, 2.5 GB. */
internal fun mb(n: Int): String = if (n >= 1024) "${trim(n / 1024.0)} GB" else "$n MB"
/**
 * Whole values print with no decimals, so 2.0 gives "2". Others get one decimal, so 2.26 gives
 * "2.3" and 1.96 gives "2.0". Locale.US keeps the dot separator whatever the device locale is. mb
 * uses it at 1024 and above: 1536 gives "1.5 GB", while 1000 stays "1000 MB".
 */
internal fun trim(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else "%.1f".format(Locale.US, d)
/**
 * Sizes of at least 1 GiB go through trim. Smaller sizes are truncated to whole MiB, so 1,500,000
 * bytes shows "1 MB" and anything under 1 MiB shows "0 MB".
 */
internal fun bytes(b: Double?): String = when {
    b == null -> "—"
    b >= 1024 * 1024 * 1024 -> "${trim(b / (1024 * 1024 * 1024))} GB"
    else -> "${(b / (1024 * 1024)).toLong()} MB"
}

/** The "Earn credits" card — watch a video, get credit.
 *  Renders nothing while rewards are off. */
@Composable
internal fun RewardsCard(r: Rewards, snack: SnackbarHostState, after: () -> Unit) {
    // Returns before any state is remembered, so nothing is kept while rewards are off.
    if (!r.on) return
    val env = LocalEnv.current
    val scope = rememberCoroutineScope()
    // The button stays disabled while busy is true. It is set just before the launch, and
    // launchRewardedVideo is handed the same flag.
    val busy = remember { mutableStateOf(false) }
    // Clamped at zero so a count above the cap still reads as the limit reached.
    val left = (r.dailyCap - r.today).coerceAtLeast(0)
    Block {
        Text("Earn credits", fontWeight = FontWeight.Bold)
        // The singular is used only when credits is exactly 1.0, so 0.5 reads "+0.5 credits".
        Text("Watch a short video for +${trim(r.credits)} credit${if (r.credits == 1.0) "" else "s"}. " +
            "${r.today} of ${r.dailyCap} today.",
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        // A zero cap would divide by zero, so it draws an empty bar instead.
        LinearProgressIndicator(
            progress = { if (r.dailyCap == 0) 0f else r.today.toFloat() / r.dailyCap },
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)),
            color = accent, trackColor = panel2,
        )
        Spacer(Modifier.height(10.dp))
        GradientButton(
            when {
                // The limit check comes first, so a used-up day shows the limit text even while a
                // video is loading.
                left == 0 -> "That’s today’s limit"
                busy.value -> "Loading a video…"
                else -> "▶  Watch a video"
            },
            onClick = {
                busy.value = true
                launchRewardedVideo(env, snack, scope, after, busy)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = left > 0 && !busy.value,
        )
        Text("Only fully watched videos count, checked with Google.",
            modifier = Modifier.padding(top = 6.dp), color = dim, style = MaterialTheme.typography.labelSmall)
    }
}

/** Small uppercase label between sections of the hosting screens. */
@Composable
internal fun SectionLabel(s: String) = Text(
    s.uppercase(Locale.ROOT),
    style = MaterialTheme.typography.labelMedium,
    color = dim,
    fontWeight = FontWeight.Bold,
    modifier = Modifier.padding(start = 4.dp, top = 10.dp),
)

// region Hosting list

/** The Hosting tab. */
@Composable
fun HostScreen(
    onServer: (String) -> Unit,
    onCredits: () -> Unit,
    onNew: () -> Unit = {},
    onMonitors: () -> Unit = {},
    onOffers: () -> Unit = {},
) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("host") { env.api.host() }
    Screen("Hosting", null, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            // Once data exists, a reload keeps it on screen with the refresh spinner. Load errors
            // are shown only when there is no data yet.
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    HostScreenBody(d, onCredits, reload, onOffers, onServer, onNew, onMonitors, snack)
                }
            }
        }
    }
}

@Composable
internal fun HostRow(card: HostCard, onClick: () -> Unit) = Block(Modifier.bounceClick(onClick)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Pinned servers get a pin prefix. The name is cut to one line with an ellipsis.
            Text((if (card.pinned) "📌 " else "") + card.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(card.typeName, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Pill(card.stateLabel, toneColor(card.tone))
    }
    // The address line is left out entirely when blank.
    if (card.address.isNotBlank()) Text(card.address,
        color = dim, fontSize = 12.sp, fontFamily = FontFamily.Monospace,
        maxLines = 1, overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(top = 4.dp))
    // For example, 2048 MB RAM, 100% CPU and 10240 MB disk give "2 GB RAM · 100% CPU · 10 GB disk
    // · " followed by the cost. A free server instead shows its renewal time, or "renew to start"
    // when freeLeft is null.
    val spec = listOf("${mb(card.memoryMb)} RAM", "${card.cpuPct}% CPU", "${mb(card.diskMb)} disk",
        if (card.free) card.freeLeft?.let { "Free · renew in $it" } ?: "Free · renew to start"
        else card.cost
    ).joinToString(" · ")
    // A free server with no renewal time left is highlighted in warn.
    Text(spec,
        color = if (card.free && card.freeLeft == null) warn else muted,
        style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
}

// endregion

// region Server control

@Composable
fun HostServerScreen(uuid: String, onBack: () -> Unit, onFiles: () -> Unit = {}, onBackups: () -> Unit = {}, onSettings: () -> Unit = {}) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val clip = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val (load, reload) = rememberLoad("host/$uuid") { env.api.hostServer(uuid) }
    // Actions run through act, which is given the snackbar and reload.
    val act = rememberAct(snack, reload)

    // Live meters poll every 4 s; the console pulls from a cursor. They run only
    // while this screen is onscreen, and the console only while it's available.
    val live = remember { mutableStateOf<HostStatus?>(null) }
    // Console lines are kept in memory, capped at the last 400.
    val lines = remember { mutableStateListOf<LogLine>() }
    // The cursor sent to hostLogs. It is replaced by each reply's seq.
    var logSeq by remember { mutableLongStateOf(0L) }
    val cmd = remember { mutableStateOf("") }
    val killAsk = remember { mutableStateOf(false) }
    val logsState = rememberScrollState()

    val detail = load.data
    // Failures are swallowed so polling goes on, and live keeps its last value. If the screen
    // stops mid-request, runCatching catches the cancellation, but the following delay throws it
    // again and ends the loop.
    WhileVisible(uuid) {
        while (true) {
            runCatching { live.value = env.api.hostStatus(uuid) }
            delay(4000)
        }
    }
    val canConsole = detail?.access?.console == true
    // canConsole is part of the key, so the loop restarts when access arrives with the loaded
    // detail. Until then canConsole is false and the block returns at once.
    WhileVisible("$uuid/$canConsole") {
        if (!canConsole) return@WhileVisible
        while (true) {
            runCatching {
                val r = env.api.hostLogs(uuid, logSeq)
                // A lower seq means the console restarted: start over from it.
                if (r.seq < logSeq) lines.clear()
                if (r.lines.isNotEmpty()) {
                    lines.addAll(r.lines)
                    // For example, 390 kept lines plus 30 new ones make 420, and only the newest
                    // 400 remain.
                    if (lines.size > 400) {
                        val keep = lines.takeLast(400); lines.clear(); lines.addAll(keep)
                    }
                }
                // The cursor advances even when no lines came back.
                logSeq = r.seq
            }
            delay(2000)
        }
    }
    // Scrolls to the bottom each time the line count changes.
    LaunchedEffect(lines.size) { logsState.animateScrollTo(logsState.maxValue) }

    // The title reads "Server" until the detail has loaded.
    Screen(detail?.server?.name ?: "Server", onBack = onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            when {
              detail == null && load.loading -> Loading()
              detail == null -> Problem(load.error ?: "", reload)
              else -> {
                PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    HostServerPullToRefreshContent(detail, clip, scope, act, env, uuid, canConsole, logsState,
                        onFiles, onBackups, onSettings, live, snack, killAsk, lines, cmd)
                }
              }
            }
        }
    }
    // Opened from the KILL button; confirming calls hostKill.
    if (killAsk.value) AlertDialog(
        onDismissRequest = { killAsk.value = false },
        confirmButton = { TextButton({ killAsk.value = false; act { hostKill(env, uuid) } }) { Text("Kill") } },
        dismissButton = { TextButton({ killAsk.value = false }) { Text("Cancel") } },
        title = { Text("Stop it immediately?") },
        text = { Text("The server stops at once, without saving. Anything not saved is lost.") },
        containerColor = panel,
    )
}

/**
 * Label on the left, then the value and its cap on the right, with a bar below.
 */
@Composable
internal fun Meter(label: String, value: String, cap: String, frac: Float?) {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(label, modifier = Modifier.weight(1f), color = muted, style = MaterialTheme.typography.labelMedium)
        Text(value, fontWeight = FontWeight.SemiBold)
        Text("  $cap", color = dim, style = MaterialTheme.typography.labelSmall)
    }
    // A null frac draws an empty bar, and values are clamped to 0–1. Above 0.9 the bar turns
    // danger, above 0.75 warn: 0.8 is warn.
    val r = (frac ?: 0f).coerceIn(0f, 1f)
    Spacer(Modifier.height(4.dp))
    LinearProgressIndicator(
        progress = { r },
        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(6.dp)),
        color = when { r > 0.9f -> danger; r > 0.75f -> warn; else -> accent },
        trackColor = panel2,
    )
}

/** One metric over time as a sparkline. */
@Composable
internal fun LineChart(samples: List<Sample>, get: (Sample) -> Double?, cap: Double, color: Color) {
    // The vertical scale is the larger of the highest value and the cap, and at least 1.0. With
    // cap 100, a peak of 40 scales to 100 and a peak of 150 scales to 150. With cap 0 and no
    // values, the scale is 1.0, which avoids dividing by zero.
    val max = (samples.mapNotNull(get).maxOrNull() ?: 0.0).coerceAtLeast(cap.coerceAtLeast(1.0))
    // samples must not be empty, because first() and last() throw on an empty list.
    val t0 = samples.first().at
    // The span is at least 1, so a single sample or equal timestamps put every point at x = 0
    // instead of dividing by zero.
    val span = (samples.last().at - t0).coerceAtLeast(1).toFloat()
    Canvas(Modifier.fillMaxWidth().height(70.dp).padding(top = 4.dp)) {
        drawRect(panel2)
        val path = Path()
        var started = false
        for (s in samples) {
            // Samples whose value is null are skipped, and the path joins straight across the gap.
            val v = get(s) ?: continue
            val x = (s.at - t0) / span * size.width
            // Canvas y grows downward, so the value is flipped: the scale maximum sits at the top
            // edge and 0 at the bottom.
            val y = size.height - ((v / max).toFloat() * size.height)
            if (!started) { path.moveTo(x, y); started = true } else path.lineTo(x, y)
        }
        // Nothing is stroked when no sample had a value.
        if (started) drawPath(path, color, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
        // A one-pixel line marks the top edge, where the scale maximum sits.
        drawLine(line, Offset(0f, 0f), Offset(size.width, 0f), 1f)
    }
}

// endregion

// region Credits

@Composable
fun CreditsScreen(onBack: () -> Unit, onBuy: () -> Unit = {}) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("credits") { env.api.credits() }
    Screen("Credits", onBack = onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) { val d = load.data; when {
            // The same pattern as the Hosting tab: a spinner or an error only until the first data
            // arrives, then refresh in place.
            d == null && load.loading -> Loading()
            d == null -> Problem(load.error ?: "", reload)
            else -> PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                CreditsBody(d, onBuy, reload, snack)
            }
        } }
    }
}

// endregion
