/*
 * Renders the app's main screens in Compose: sign-in, the server list, one server's workspace, a
 * feature row and the account page. Each data screen gets a load state and a reload callback from
 * rememberLoad and picks one of three views. It shows a spinner while nothing has arrived yet, an
 * error with a retry while no data is held, and the content otherwise. The content sits inside
 * pull-to-refresh, so a reload keeps the old data visible. Screen wraps every data screen in a
 * Scaffold with a collapsing top bar, and LocalEnv supplies the api and the login start.
 */
package link.vantry.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import link.vantry.app.Feature

/**
 * Screens of the app. Data screens fetch through [rememberLoad] (which exposes an error + a Retry)
 * and render into the [Block] cards.
 */

// ── Scaffold used by every screen ──────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun Screen(title: String, onBack: (() -> Unit)?, actions: @Composable () -> Unit = {}, bottomBar: @Composable () -> Unit = {}, snackbarHost: @Composable () -> Unit = {}, content: @Composable (PaddingValues) -> Unit) {
    // A collapsing top bar that stays pinned to the edges (no centred pill).
    val scroll = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // The same scroll behaviour goes to the Scaffold's nestedScroll modifier and to the TopAppBar,
    // so scrolling in the content collapses the bar. Without the modifier the bar would never
    // collapse. Zero window insets mean the padding passed to content only covers the bars, and
    // the transparent container lets whatever is drawn behind show through.
    Scaffold(
        modifier = Modifier.nestedScroll(scroll.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        // The back arrow appears only when onBack is non-null. The servers and
                        // account screens pass null and get no navigation icon.
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    }
                },
                actions = { actions() },
                scrollBehavior = scroll,
            )
        },
        bottomBar = bottomBar,
        snackbarHost = snackbarHost,
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        content = content,
    )
}

// ── Sign-in ────────────────────────────────────────────────────────
@Composable fun SignInScreen(error: String?) {
    // LocalEnv.current is read during composition, and its startLogin becomes the button's click
    // handler unchanged.
    val env = LocalEnv.current
    // This screen does not use Screen, so it applies systemBarsPadding itself. The vertical scroll
    // keeps the button reachable when the column is taller than the display.
    Column(
        Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(28.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        // Logo tile: the mark on a gradient rounded square with a glow.
        Box(
            Modifier.size(120.dp)
                .shadow(48.dp, RoundedCornerShape(36.dp), ambientColor = Color(0xFF7C4DFF), spotColor = Color(0xFF6366F1))
                .clip(RoundedCornerShape(36.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF151A36), Color(0xFF0B0E22)))),
            contentAlignment = Alignment.Center,
        ) { VantryMark(78.dp) }
        Spacer(Modifier.height(24.dp))
        GradientText("Vantry", MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Your Discord servers and your hosting, in your pocket.", color = muted,
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(28.dp))
        Block {
            Text("Sign in", color = Color.Unspecified)
        }
        Spacer(Modifier.height(24.dp))
        // The error line and its extra spacer are added only when error is non-null, so the gap
        // above the button grows by 16dp only in the error case.
        if (error != null) {
            Text(error, color = danger, textAlign = TextAlign.Center); Spacer(Modifier.height(16.dp))
        }
        // Sign-in happens in the browser; the app is brought back to the foreground afterwards.
        Button(
            onClick = env.startLogin,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF5865F2), contentColor = Color.White),
        ) { Text("Sign in") }
        Spacer(Modifier.height(14.dp))
        Text(
            "Signing in opens signin.example in your browser. If your account has a passkey, an authenticator " +
                "app or a password, you’ll confirm it there, then you’re brought back here.", color = dim,
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall,
        )
    }
}

// ── Servers ────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun ServersScreen(onOpen: (String) -> Unit, onPub: (String) -> Unit = {}) {
    val env = LocalEnv.current
    // The key passed to rememberLoad is Unit here, unlike ServerScreen, which keys on the server
    // id.
    val (load, reload) = rememberLoad(Unit) { env.api.servers() }
    // Shared top bar + pull-to-refresh + error/loading handling, then the list content.
    Screen("Your servers", null) { p ->
        Box(Modifier.padding(p)) {
            val data = load.data
            // The spinner replaces the content only before any data exists. Once data has loaded,
            // later reloads leave data non-null and show the refresh indicator instead.
            if (data == null && load.loading) {
                Loading()
            } else if (data == null) {
                // With no data and no load running, the error is shown with reload as its retry
                // action.
                Problem(load.error ?: "", reload)
            } else {
                // The refresh indicator follows load.loading, and a pull calls the same reload
                // used by Problem.
                PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    // ServersScreenContent returns something that is then applied to this box's
                    // scope, with both click callbacks and env passed through.
                    ServersScreenContent(data, onPub, onOpen, env)(this)
                }
            }
        }
    }
}

/**
 * A Block card that shows the given text in the warn colour.
 */
@Composable fun Notice(text: String) {
    Block {
        Text(text, color = warn, style = MaterialTheme.typography.bodyMedium)
    }
}

// ── Server workspace ───────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun ServerScreen(
    id: String,
    onBack: () -> Unit,
    onFeature: (Feature) -> Unit,
    onTickets: () -> Unit = {},
    onModeration: () -> Unit = {},
    onVoicePatrol: () -> Unit = {},
    onPage: (String) -> Unit = {},
) {
    val env = LocalEnv.current
    // The id is both the rememberLoad key and the argument to the server fetch.
    val (load, reload) = rememberLoad(id) { env.api.server(id) }
    // The title falls back to a generic label until the server has loaded.
    val name = load.data?.server?.name ?: "Server"
    // The title stays "Server" until data with a server name arrives. Because onBack is
    // non-nullable here, the back arrow always shows.
    Screen(name, onBack) { p ->
        Box(Modifier.padding(p)) {
            val data = load.data
            if (data == null && load.loading) {
                Loading()
            } else if (data == null) {
                Problem(load.error ?: "", reload)
            } else {
                PullToRefreshBox(isRefreshing = load.loading, onRefresh = reload) {
                    // The navigation callbacks and the id go straight into ServerScreenContent,
                    // while onBack stays with the top bar.
                    ServerScreenContent(data, onTickets, onModeration, onVoicePatrol, onPage, onFeature, id)
                }
            }
        }
    }
}

// One module of a server: badge, label, optional blurb, and its on/off state (or a chevron when it has none).
@Composable fun FeatureRow(f: Feature, onClick: () -> Unit) {
    // bounceClick is on the card's modifier, so the whole row responds to a tap, not just the
    // trailing indicator.
    Block(Modifier.bounceClick(onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge gets the label and the colour parsed by parseColor from f.color.
            FeatureBadge(f.label, parseColor(f.color))
            Spacer(Modifier.width(12.dp))
            // The weight makes the text column take the leftover width, which keeps the trailing
            // pill or chevron pinned to the right edge.
            Column(Modifier.weight(1f)) {
                Text(f.label, fontWeight = FontWeight.SemiBold)
                // A blank blurb adds no second line. A long one is cut at two lines with an
                // ellipsis.
                if (f.blurb.isNotBlank()) {
                    Text(
                        f.blurb, color = muted, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // f.on has three states: true shows an "On" pill, false an "Off" pill, and null a
            // chevron for a feature with no toggle.
            when (f.on) {
                true -> Pill("On", ok)
                false -> Pill("Off", dim)
                null -> Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = dim)
            }
        }
    }
}

// ── Account ────────────────────────────────────────────────────────
@Composable fun AccountScreen(onSecurity: () -> Unit = {}, onStaff: () -> Unit = {}, onMe: (String) -> Unit = {}) {
    val env = LocalEnv.current
    // The scope is needed because the dialog's click handler is not a suspend context but the
    // logout action is invoked inside launch.
    val scope = rememberCoroutineScope()
    val (load, reload) = rememberLoad(Unit) { env.api.me() }
    // confirm lives outside Screen, so the sign-out dialog is composed after and over the whole
    // page.
    var confirm by remember { mutableStateOf(false) }
    Screen("Account", null) { p ->
        Box(Modifier.padding(p)) {
            val data = load.data
            if (data == null && load.loading) {
                Loading()
            } else if (data == null) {
                Problem(load.error ?: "", reload)
            } else {
                // Each section is its own lazy item, with 12dp between items and 16dp around the
                // list.
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        // The profile: avatar and Discord name over the kind of account.
                        Block {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Avatar(data.user.picture, data.user.name, circle = true)
                                Spacer(Modifier.width(12.dp))
                                Column {
                                    Text(data.user.name, fontWeight = FontWeight.SemiBold)
                                    // The subtitle depends only on data.staff.
                                    Text(if (data.staff) "Staff account" else "Your account", color = muted, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                    item {
                        Block(Modifier.bounceClick(onSecurity)) { Text("Security", fontWeight = FontWeight.SemiBold) }
                    }
                    // UpdateCard and VersionRow both read LocalUpdate.current, taken from the
                    // item's own composition.
                    item { UpdateCard(LocalUpdate.current) }
                    // Like the server content, these helpers return something that is applied to
                    // the item scope. onMe is passed through so they can navigate.
                    item { AccountBlockItem(data, onMe)(this) }
                    item { AccountStatsItem(onMe)(this) }
                    item { AccountMfaItem(data, onMe, onSecurity)(this) }
                    // Staff tools only for staff accounts.
                    if (data.staff) {
                        // This item is added only when data.staff is true, so non-staff accounts
                        // get no staff entry.
                        item { AccountStaffItem(data, onStaff)(this) }
                    }
                    item {
                        // Profile and Billing both go through onMe, each with its own string key.
                        Block(Modifier.bounceClick { onMe("profile") }) { Text("Profile", fontWeight = FontWeight.SemiBold) }
                    }
                    item {
                        Block(Modifier.bounceClick { onMe("billing") }) { Text("Billing", fontWeight = FontWeight.SemiBold) }
                    }
                    item {
                        Text("Some settings open in your browser.", color = dim, style = MaterialTheme.typography.bodySmall)
                    }
                    item { VersionRow(LocalUpdate.current) }
                    item {
                        // The button only raises the confirmation. Signing out happens in the
                        // dialog.
                        Button(onClick = { confirm = true }, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
                    }
                }
            }
        }
    }
    if (confirm) {
        // Confirming clears the flag before launching the logout, so the dialog closes at once.
        // Outside taps and Cancel both just reset confirm.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = {
                    confirm = false
                    scope.launch { AccountLogoutAction(env).invoke() }
                }) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) { Text("Cancel") }
            },
            title = { Text("Sign out?") },
            text = { Text("You'll need to sign in again to use the app.") },
            containerColor = panel,
        )
    }
}
