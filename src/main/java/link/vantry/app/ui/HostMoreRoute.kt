/*
 * Shows the host-more screen for the uuid carried in the back-stack entry, with callbacks to pop
 * back and to push hostserver/{u}. Both callbacks are remembered per controller instance in
 * separate replace groups. The uuid is read again from the arguments on every composition.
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

/** The host-more composable — reads the "uuid" argument, pops back, pushes to hostserver/{u}. */
internal class HostMoreRoute(
    private val nav: NavHostController,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-1942377943, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:190)")
        // When the entry has no arguments bundle or no uuid key, the screen gets an empty string
        // instead of null.
        val uuid: String = entry.arguments?.getString("uuid") ?: ""
        composer.startReplaceGroup(-498924978)
        val navChangedForBack = composer.changedInstance(nav)
        var rememberedOnBack: Any? = composer.rememberedValue()
        if (navChangedForBack || rememberedOnBack === Composer.Empty) {
            // Ending with Unit keeps the lambda typed () -> Unit rather than returning
            // popBackStack's Boolean.
            rememberedOnBack = { nav.popBackStack(); Unit }
            composer.updateRememberedValue(rememberedOnBack)
        }
        val onBack: () -> Unit = rememberedOnBack as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498923906)
        val navChangedForHostServer = composer.changedInstance(nav)
        var rememberedOnHostServer: Any? = composer.rememberedValue()
        if (navChangedForHostServer || rememberedOnHostServer === Composer.Empty) {
            rememberedOnHostServer = { u: String -> nav.navigate("hostserver/$u") }
            composer.updateRememberedValue(rememberedOnHostServer)
        }
        val onHostServer: (String) -> Unit = rememberedOnHostServer as (String) -> Unit
        composer.endReplaceGroup()
        // The u that the screen later passes to onHostServer need not equal uuid, because the
        // route string is built from whatever value is passed.
        HostMoreScreen(uuid, onBack, onHostServer)
        if (isTraceInProgress()) traceEventEnd()
    }
}

/**
 * Builds a fresh route object on each call. changed stays 0, so it only feeds the trace event.
 */
@Composable
internal fun AnimatedContentScope.HostMoreEntry(nav: NavHostController) = HostMoreRoute(nav)(this, backStackEntry())
