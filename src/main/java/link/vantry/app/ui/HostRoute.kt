package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** The "host" composable — forwards each nav callback into [HostScreen]. */
internal class HostRoute(
    private val nav: NavHostController,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-1687949530, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:187)")
        // Five groups each cache one nav-bound lambda. Keep their order fixed, since slots are
        // matched by position within each group.
        composer.startReplaceGroup(-498943202)
        // changedInstance compares by identity, so a new NavHostController instance refreshes
        // every cached lambda.
        val navChanged0 = composer.changedInstance(nav)
        var remembered0: Any? = composer.rememberedValue()
        if (navChanged0 || remembered0 === Composer.Empty) {
            // u is inserted as is, so "42" becomes "hostserver/42".
            remembered0 = { u: String -> nav.navigate("hostserver/$u") }
            composer.updateRememberedValue(remembered0)
        }
        val onHostServer: (String) -> Unit = remembered0 as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498941549)
        val navChanged1 = composer.changedInstance(nav)
        var remembered1: Any? = composer.rememberedValue()
        if (navChanged1 || remembered1 === Composer.Empty) {
            remembered1 = { nav.navigate("credits") }
            composer.updateRememberedValue(remembered1)
        }
        val onCredits: () -> Unit = remembered1 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498940365)
        val navChanged2 = composer.changedInstance(nav)
        var remembered2: Any? = composer.rememberedValue()
        if (navChanged2 || remembered2 === Composer.Empty) {
            // Plain navigate pushes onto the stack, so each of these screens returns here on back.
            remembered2 = { nav.navigate("hostnew") }
            composer.updateRememberedValue(remembered2)
        }
        val onHostNew: () -> Unit = remembered2 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498939020)
        val navChanged3 = composer.changedInstance(nav)
        var remembered3: Any? = composer.rememberedValue()
        if (navChanged3 || remembered3 === Composer.Empty) {
            remembered3 = { nav.navigate("monitors") }
            composer.updateRememberedValue(remembered3)
        }
        val onMonitors: () -> Unit = remembered3 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498937710)
        val navChanged4 = composer.changedInstance(nav)
        var remembered4: Any? = composer.rememberedValue()
        if (navChanged4 || remembered4 === Composer.Empty) {
            remembered4 = { nav.navigate("offers") }
            composer.updateRememberedValue(remembered4)
        }
        val onOffers: () -> Unit = remembered4 as () -> Unit
        composer.endReplaceGroup()
        // Arguments are positional, so swapping two () -> Unit callbacks would still compile but
        // wire up the wrong screens.
        HostScreen(onHostServer, onCredits, onHostNew, onMonitors, onOffers)
        if (isTraceInProgress()) traceEventEnd()
    }
}

@Composable
internal fun AnimatedContentScope.HostEntry(nav: NavHostController) = HostRoute(nav)(this, backStackEntry())
