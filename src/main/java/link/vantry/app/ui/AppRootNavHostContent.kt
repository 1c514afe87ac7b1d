/*
 * Registers every app route in one Compose navigation graph that starts at "home" and shows it
 * above the root scaffold's bottom padding. Each entry gets the shared NavHostController, and only
 * the home entry also gets goTab. The graph lambda is remembered per nav and goTab pair, so
 * recomposition with the same pair reuses it. The NavHost sets transitions for all routes: forward
 * moves fade and slide in, and pops fade and slide out.
 */
package link.vantry.app.ui

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * The [NavHost] body shown inside the root scaffold's content area, with all
 * app routes registered via [composable].
 */
@Composable
internal fun AppRootNavHostContent(
    pad: PaddingValues,
    nav: NavHostController,
    goTab: (String) -> Unit,
) {
    // Detail routes slide in and out; the others fade.
    // Keep the scaffold's bottom padding clear and consume its insets so no
    // inner content applies them a second time.
    Box(
        Modifier
            .padding(bottom = pad.calculateBottomPadding())
            .consumeWindowInsets(pad),
        contentAlignment = Alignment.TopStart,
    ) {
        // Built once per (nav, goTab) and reused: the registration only closes
        // over these two references.
        val graphBuilder = remember<NavGraphBuilder.() -> Unit>(nav, goTab) {
            {
                // "home" is also the startDestination passed to NavHost below, so renaming it
                // means changing both places.
                composable("home") { HomeEntry(nav, goTab) }
                composable("servers") { ServersEntry(nav) }
                // Segments in braces become string arguments: "pub/news" matches here with page =
                // "news".
                composable("pub/{page}") { PubEntry(nav) }
                composable("account") { AccountEntry(nav) }
                composable("me/{page}") { MeEntry(nav) }
                composable("staff") { StaffEntry(nav) }
                // Literal multi-segment routes such as this one match only their exact string,
                // separate from "staff".
                composable("staff/system") { StaffSystemEntry(nav) }
                composable("staff/security") { StaffSecurityEntry(nav) }
                composable("staff/hosting") { StaffHostingEntry(nav) }
                composable("security") { SecurityEntry(nav) }
                composable("host") { HostEntry(nav) }
                composable("offers") { OffersEntry(nav) }
                composable("buycredits") { BuyCreditsEntry(nav) }
                composable("hostmore/{uuid}") { HostMoreEntry(nav) }
                composable("hostnew") { HostNewEntry(nav) }
                composable("monitors") { MonitorsEntry(nav) }
                composable("hostserver/{uuid}") { HostServerEntry(nav) }
                // Sub-pages of a hosted server: file manager, single file,
                // settings and backups.
                composable("hostfiles/{uuid}") { HostFilesEntry(nav) }
                // Each placeholder fills a single path segment, so a path containing slashes must
                // be encoded before navigating here.
                composable("hostfile/{uuid}/{path}") { HostFileEntry(nav) }
                composable("hostsettings/{uuid}") { HostSettingsEntry(nav) }
                composable("hostbackups/{uuid}") { HostBackupsEntry(nav) }
                composable("credits") { CreditsEntry(nav) }
                composable("server/{id}") { ServerEntry(nav) }
                composable("srv/{id}/{page}") { SrvEntry(nav) }
                composable("member/{id}/{uid}") { MemberEntry(nav) }
                composable("tickets/{id}") { TicketsEntry(nav) }
                composable("ticket/{id}/{tid}") { TicketEntry(nav) }
                composable("moderation/{id}") { ModerationEntry(nav) }
                composable("voicepatrol/{id}") { VoicePatrolEntry(nav) }
                // The same one-segment rule applies, so a slash in path must be encoded.
                composable("web/{path}") { WebEntry(nav) }
                composable("feature/{id}/{key}") { FeatureEntry(nav) }
            }
        }

        // The slide offsets are an eighth of the full width. On a 1080 px wide host, a new screen
        // starts 135 px to the right over 280 ms while fading in over 220 ms. A popped screen
        // moves 135 px right over 260 ms while fading out over 180 ms.
        NavHost(
            navController = nav,
            startDestination = "home",
            enterTransition = {
                fadeIn(tween(220)) + slideInHorizontally(tween(280)) { it / 8 }
            },
            exitTransition = { fadeOut(tween(160)) },
            popEnterTransition = { fadeIn(tween(220)) },
            popExitTransition = {
                fadeOut(tween(180)) + slideOutHorizontally(tween(260)) { it / 8 }
            },
            builder = graphBuilder,
        )
    }
}
