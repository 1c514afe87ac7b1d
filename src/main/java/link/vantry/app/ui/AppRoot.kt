/*
 * Decides where the app goes: it maps dashboard URLs to native routes, shows the sign-in screen
 * until the user is signed in, and then shows a Scaffold whose bottom bar and navigation host
 * share one nav controller. AppRoot holds the update and confirm state. AppRootInner takes queued
 * deep-link routes from pendingRoute and navigates to them. It also hands out openPage and openWeb
 * through composition locals, and these use pathOf and routeFor to pick a native screen, the
 * in-app web screen or the external browser. TabBar draws the four tabs and animates the selected
 * one.
 */
package link.vantry.app.ui

import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.MutableStateFlow

/** A top-level tab: its route, its label and its icon. */
private data class Tab(val route: String, val label: String, val icon: ImageVector)

/** The four top-level tabs (dashboard collapsed into Home). */
private val TABS = listOf(
    Tab("home", "Home", Icons.Filled.Home),
    Tab("servers", "Servers", Icons.Filled.List),
    Tab("host", "Hosting", Icons.Filled.Build),
    Tab("account", "Account", Icons.Filled.Person),
)

/**
 * Built from TABS, so adding or removing a tab updates this set of route names with no second list
 * to edit.
 */
internal val TAB_ROUTES = TABS.map { it.route }.toSet()

/** Opens a dashboard href: a native route where one matches, else the in-app web screen. */
val LocalOpenPage = staticCompositionLocalOf<(String) -> Unit> { {} }

/** Opens a dashboard path in the in-app web screen. */
val LocalOpenWeb = staticCompositionLocalOf<(String) -> Unit> { {} }

/** The path (with its query) of [href], which is relative or an absolute URL under [base]. */
internal fun pathOf(base: String, href: String): String =
    href.removePrefix(base).let { if (it.startsWith("/")) it else "/$it" }

/**
 * Map a dashboard URL to a native route, or null if it has no native screen
 * (caller falls back to the web screen).
 */
fun routeFor(link: Uri): String? {
    // Only the path segments are checked, so host, scheme and query are ignored; for example
    // "/servers/42/tickets/7" maps to "ticket/42/7". Every returned route must match a composable
    // destination declared in the graph of AppRootNavHostContent.
    val p = link.pathSegments ?: return null
    // Each branch matches an exact segment count, so a longer or shorter path with the same prefix
    // falls through to null.
    return when {
        p.size == 1 && p[0] == "dashboard" -> "home"
        p.size == 1 && p[0] == "servers" -> "servers"
        // The id must be all digits, so a path such as "/servers/abc" matches no branch and
        // returns null.
        p.size == 2 && p[0] == "servers" && p[1].all { it.isDigit() } -> "server/${p[1]}"
        // For example, "/servers/42/tickets" maps to "tickets/42", which lists a server's tickets;
        // adding a ticket id gives the four-segment case below.
        p.size == 3 && p[0] == "servers" && p[1].all { it.isDigit() } && p[2] == "tickets" ->
            "tickets/${p[1]}"
        p.size == 4 && p[0] == "servers" && p[1].all { it.isDigit() } && p[2] == "tickets" &&
            p[3].all { it.isDigit() } -> "ticket/${p[1]}/${p[3]}"
        // The URL segment "modlog" becomes the route name "moderation", so the two names differ.
        p.size == 3 && p[0] == "servers" && p[1].all { it.isDigit() } && p[2] == "modlog" ->
            "moderation/${p[1]}"
        // Only these five subpages share the generic "srv" route; any other subpage, such as
        // "/servers/42/settings", returns null and opens in the web screen.
        p.size == 3 && p[0] == "servers" && p[1].all { it.isDigit() } &&
            p[2] in setOf("analytics", "leaderboards", "audit", "health", "members") ->
            "srv/${p[1]}/${p[2]}"
        // For example, "/servers/42/member/9" maps to "member/42/9".
        p.size == 4 && p[0] == "servers" && p[1].all { it.isDigit() } && p[2] == "member" && p[3].all { it.isDigit() } ->
            "member/${p[1]}/${p[3]}"
        p.size == 1 && p[0] == "security" -> "security"
        p.size == 1 && p[0] == "staff" -> "staff"
        // The segment is kept in the route, so "/reminders" maps to "me/reminders".
        p.size == 1 && p[0] in setOf("reminders", "playlists", "standing") -> "me/${p[0]}"
        // "/discover", "/commands" and "/status" map to "pub/discover", "pub/commands" and
        // "pub/status".
        p.size == 1 && p[0] in setOf("discover", "commands", "status") -> "pub/${p[0]}"
        // Both "/account/protect" and "/premium" map into the "me/" group, though only the first
        // has an "account" prefix.
        p.size == 2 && p[0] == "account" && p[1] == "protect" -> "me/protect"
        p.size == 1 && p[0] == "premium" -> "me/premium"
        p.size == 1 && p[0] == "referrals" -> "me/referrals"
        p.size == 1 && p[0] == "host" -> "host"
        // The result is the single route name "hostnew", with no slash.
        p.size == 2 && p[0] == "host" && p[1] == "new" -> "hostnew"
        // Both "credits" and "rewards", and also "/host/rewards/watch", map to the single
        // "credits" route.
        p.size == 2 && p[0] == "host" && p[1] == "monitors" -> "monitors"
        (p.size == 2 && p[0] == "host" && (p[1] == "credits" || p[1] == "rewards")) ||
            (p.size == 3 && p[0] == "host" && p[1] == "rewards" && p[2] == "watch") -> "credits"
        // The id must be exactly 12 lowercase letters or digits, so an id with capital letters, or
        // of any other length, returns null.
        p.size == 3 && p[0] == "host" && p[1] == "s" && p[2].matches(Regex("[a-z0-9]{12}")) -> "hostserver/${p[2]}"
        // The "free" form maps to the same "hostserver" route as the "s" form.
        p.size == 3 && p[0] == "host" && p[1] == "free" && p[2].matches(Regex("[a-z0-9]{12}")) -> "hostserver/${p[2]}"
        else -> null
    }
}

/**
 * Root: provides the update and confirm state, then shows sign-in or the bottom-tab
 * navigation.
 */
@Composable
fun AppRoot(loginError: MutableStateFlow<String?>, pendingRoute: MutableStateFlow<String?>) {
    // Update state and the confirm gate are owned at this level and shared through
    // composition locals.
    val update = remember { UpdateState() }
    // remember keeps the same gate across recompositions, so dialogs already queued on it are not
    // lost.
    val gate = remember { ConfirmGate() }
    // UpdatePrompt and ConfirmHost come after the app content inside the same provider, so they
    // are shown whether or not the user is signed in.
    CompositionLocalProvider(LocalUpdate provides update, LocalConfirm provides gate) {
        AppRootInner(loginError, pendingRoute)
        UpdatePrompt(update)
        ConfirmHost(gate)
    }
}

/**
 * Shows sign-in or the tabbed app, depending on the store's signedIn flow.
 */
@Composable
private fun AppRootInner(loginError: MutableStateFlow<String?>, pendingRoute: MutableStateFlow<String?>) {
    val env = LocalEnv.current
    val signedIn by env.store.signedIn.collectAsState()
    val err by loginError.collectAsState()

    // The early return means the nav controller below is never created while signed out, so
    // signing out drops it and its back stack, and the next sign-in starts fresh.
    if (!signedIn) {
        SignInScreen(err)
        return
    }

    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    // Null before the graph has a destination; the tab bar then gets "" and shows no tab as
    // selected.
    val current = backStack?.destination?.route

    // Consume pending deep links once signed in; a link that arrived before sign-in is
    // honoured now.
    val pending by pendingRoute.collectAsState()
    // Keyed on the pending value. Setting it to null restarts the effect, which then returns at
    // once. A route queued again later changes null back to a route, so it fires again even if it
    // matches the last one.
    LaunchedEffect(pending) {
        val route = pending ?: return@LaunchedEffect
        pendingRoute.value = null
        // launchSingleTop stops a second copy of a screen that is already on top.
        nav.navigate(route) { launchSingleTop = true }
    }

    // Opens a dashboard path in the in-app web screen.
    val openWeb: (String) -> Unit = { p -> nav.navigate("web/${Uri.encode(p)}") }
    // Open a href: prefer a native route; else the web screen; external http → browser.
    val openPage: (String) -> Unit = { href ->
        val base = env.api.base
        if (href.startsWith("http") && !href.startsWith(base)) env.openExternal(href)
        else {
            // The href may be relative or absolute under base. With base B, the hrefs
            // "B/servers/42", "/servers/42" and "servers/42" all become "/servers/42".
            val p = pathOf(base, href)
            // The path is joined back onto base so that Uri.parse yields path segments for
            // routeFor.
            val native = routeFor(Uri.parse("${base}$p"))
            // Uri.encode escapes the slashes and the query, so the whole path fits into the single
            // argument of the web route.
            if (native != null) nav.navigate(native) else nav.navigate("web/${Uri.encode(p)}")
        }
    }
    // Switches tabs, saving and restoring each tab's back stack.
    val goTab: (String) -> Unit = { route ->
        nav.navigate(route) {
            // Pops back to the start destination and saves the stack above it, and restoreState
            // brings that stack back, so each tab keeps its own history when the user switches
            // tabs.
            popUpTo(nav.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true; restoreState = true
        }
    }

    // Provided around the whole Scaffold, so every screen in the nav host can open links through
    // these locals.
    CompositionLocalProvider(LocalOpenPage provides openPage, LocalOpenWeb provides openWeb) {
        Scaffold(
            bottomBar = { TabBarContent(current ?: "", goTab)() },
            containerColor = Color.Transparent,
        ) { pad -> AppRootNavHostContent(pad, nav, goTab) }
    }
}

/**
 * Draws a rounded bar, inset from the navigation bar, with one equal-width cell per entry in TABS;
 * a tap calls onTab with that tab's route.
 */
@Composable
internal fun TabBar(route: String?, onTab: (String) -> Unit) {
    val shape = RoundedCornerShape(30.dp)
    Box(
        modifier = Modifier.fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The bar is clipped to the same shape used for its shadow and border, so the translucent
        // background stays inside the rounded outline.
        Row(
            modifier = Modifier.fillMaxWidth()
                .shadow(24.dp, shape, ambientColor = Color.Black, spotColor = Color.Black)
                .clip(shape)
                .background(panel.copy(alpha = 0.94f))
                .border(1.dp, glassEdge, shape)
                .padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // route is compared to each tab's route, so only a route that exactly equals a tab's
            // route highlights it; a nested route such as "server/42" highlights none.
            TABS.forEach { tab ->
                val selected = route == tab.route
                // a runs from 0 to 1 over 220 ms as the tab becomes selected, and back to 0 as it
                // is deselected.
                val a by animateFloatAsState(
                    targetValue = if (selected) 1f else 0f,
                    animationSpec = tween(220),
                    label = "tab",
                )
                // A selected cell switches at once to the accent gradient at alpha 0.25, which
                // rises to 1 as a goes to 1. An unselected cell uses a transparent brush, so its
                // alpha has no visible effect. Taps show no ripple because indication is null.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(if (selected) accentGradient else SolidColor(Color.Transparent), alpha = 0.25f + a * 0.75f)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onTab(tab.route) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The label also serves as the icon's content description; the icon's tint
                    // switches at once and is not animated.
                    Icon(tab.icon, contentDescription = tab.label, modifier = Modifier.size(22.dp), tint = if (selected) Color.White else muted)
                    // Label opacity goes from 0.75 to 1 as a goes from 0 to 1, while the weight
                    // and colour switch at once.
                    Text(
                        tab.label,
                        style = MaterialTheme.typography.labelSmall,
                        color = if (selected) Color.White else muted,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        modifier = Modifier.alpha(0.75f + a * 0.25f),
                    )
                }
            }
        }
    }
}
