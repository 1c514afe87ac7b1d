/*
 * Connects the host screen to five destinations: hostserver/{u}, credits, hostnew, monitors and
 * offers. Each is pushed onto the controller with no extra navigation options. The lambdas are
 * cached one per replace group and rebuilt only when the nav instance changes or a slot is still
 * empty, so HostScreen sees stable callbacks across recompositions. Unlike the home screen, no tab
 * switching is offered here.
 */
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
        composer.startReplaceGroup(-498943202)
        // changedInstance records nav in the slot table and returns true when it is a different
        // object than last time. On the first composition the Composer.Empty check below triggers
        // the build instead.
        val navChangedForHostServer = composer.changedInstance(nav)
        var rememberedOnHostServer: Any? = composer.rememberedValue()
        if (navChangedForHostServer || rememberedOnHostServer === Composer.Empty) {
            // u goes straight into the path, so a u of x1 pushes hostserver/x1 on top of host, and
            // going back returns here.
            rememberedOnHostServer = { u: String -> nav.navigate("hostserver/$u") }
            composer.updateRememberedValue(rememberedOnHostServer)
        }
        val onHostServer: (String) -> Unit = rememberedOnHostServer as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498941549)
        val navChangedForCredits = composer.changedInstance(nav)
        var rememberedOnCredits: Any? = composer.rememberedValue()
        if (navChangedForCredits || rememberedOnCredits === Composer.Empty) {
            rememberedOnCredits = { nav.navigate("credits") }
            composer.updateRememberedValue(rememberedOnCredits)
        }
        val onCredits: () -> Unit = rememberedOnCredits as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498940365)
        val navChangedForHostNew = composer.changedInstance(nav)
        var rememberedOnHostNew: Any? = composer.rememberedValue()
        if (navChangedForHostNew || rememberedOnHostNew === Composer.Empty) {
            // This is a plain push without popUpTo, so the host screen stays beneath the new-host
            // screen.
            rememberedOnHostNew = { nav.navigate("hostnew") }
            composer.updateRememberedValue(rememberedOnHostNew)
        }
        val onHostNew: () -> Unit = rememberedOnHostNew as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498939020)
        val navChangedForMonitors = composer.changedInstance(nav)
        var rememberedOnMonitors: Any? = composer.rememberedValue()
        if (navChangedForMonitors || rememberedOnMonitors === Composer.Empty) {
            rememberedOnMonitors = { nav.navigate("monitors") }
            composer.updateRememberedValue(rememberedOnMonitors)
        }
        val onMonitors: () -> Unit = rememberedOnMonitors as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498937710)
        val navChangedForOffers = composer.changedInstance(nav)
        var rememberedOnOffers: Any? = composer.rememberedValue()
        if (navChangedForOffers || rememberedOnOffers === Composer.Empty) {
            // The offers screen pops up to host before it opens a server, so a server chosen there
            // also returns here on back.
            rememberedOnOffers = { nav.navigate("offers") }
            composer.updateRememberedValue(rememberedOnOffers)
        }
        val onOffers: () -> Unit = rememberedOnOffers as () -> Unit
        composer.endReplaceGroup()
        // HostScreen takes the callbacks by position. The four () -> Unit callbacks could be
        // swapped without a compile error.
        HostScreen(onHostServer, onCredits, onHostNew, onMonitors, onOffers)
        if (isTraceInProgress()) traceEventEnd()
    }
}

@Composable
internal fun AnimatedContentScope.HostEntry(nav: NavHostController) = HostRoute(nav)(this, backStackEntry())
