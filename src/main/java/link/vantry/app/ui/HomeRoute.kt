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

/** The "home" composable — forwards each nav/tab callback into [HomeScreen]'s single [HomeNav]. */
internal class HomeRoute(
    private val nav: NavHostController,
    private val goTab: (String) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-541496645, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:152)")
        // Each callback lives in its own replace group, so its remembered slot stays paired with
        // the same lambda across recompositions. Reordering or removing a group shifts which slot
        // each one reads.
        composer.startReplaceGroup(-499027748)
        val navChanged0 = composer.changedInstance(nav)
        var remembered0: Any? = composer.rememberedValue()
        // A lambda is rebuilt only on first composition (slot is Composer.Empty) or when nav is a
        // different instance. Otherwise the cached one is reused, keeping HomeNav's arguments
        // stable.
        if (navChanged0 || remembered0 === Composer.Empty) {
            // The id is pasted into the route as is, so "abc" navigates to "server/abc".
            remembered0 = { id: String -> nav.navigate("server/$id") }
            composer.updateRememberedValue(remembered0)
        }
        val onServer: (String) -> Unit = remembered0 as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499026132)
        // goTab is checked with changed (equality), while nav is checked by instance.
        val tabChanged1 = composer.changed(goTab)
        var remembered1: Any? = composer.rememberedValue()
        if (tabChanged1 || remembered1 === Composer.Empty) {
            // Tab switches go through goTab rather than nav.navigate, so the tab switch itself is
            // left to the caller.
            remembered1 = { goTab("servers") }
            composer.updateRememberedValue(remembered1)
        }
        val onServers: () -> Unit = remembered1 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499025111)
        val tabChanged2 = composer.changed(goTab)
        var remembered2: Any? = composer.rememberedValue()
        if (tabChanged2 || remembered2 === Composer.Empty) {
            remembered2 = { goTab("host") }
            composer.updateRememberedValue(remembered2)
        }
        val onHost: () -> Unit = remembered2 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499023298)
        val navChanged3 = composer.changedInstance(nav)
        var remembered3: Any? = composer.rememberedValue()
        if (navChanged3 || remembered3 === Composer.Empty) {
            remembered3 = { u: String -> nav.navigate("hostserver/$u") }
            composer.updateRememberedValue(remembered3)
        }
        val onHostServer: (String) -> Unit = remembered3 as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499021709)
        val navChanged4 = composer.changedInstance(nav)
        var remembered4: Any? = composer.rememberedValue()
        if (navChanged4 || remembered4 === Composer.Empty) {
            remembered4 = { nav.navigate("credits") }
            composer.updateRememberedValue(remembered4)
        }
        val onCredits: () -> Unit = remembered4 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499020428)
        val navChanged5 = composer.changedInstance(nav)
        var remembered5: Any? = composer.rememberedValue()
        if (navChanged5 || remembered5 === Composer.Empty) {
            remembered5 = { nav.navigate("security") }
            composer.updateRememberedValue(remembered5)
        }
        val onSecurity: () -> Unit = remembered5 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499018447)
        val navChanged6 = composer.changedInstance(nav)
        var remembered6: Any? = composer.rememberedValue()
        if (navChanged6 || remembered6 === Composer.Empty) {
            remembered6 = { nav.navigate("staff") }
            composer.updateRememberedValue(remembered6)
        }
        val onStaff: () -> Unit = remembered6 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499017268)
        val tabChanged7 = composer.changed(goTab)
        var remembered7: Any? = composer.rememberedValue()
        if (tabChanged7 || remembered7 === Composer.Empty) {
            remembered7 = { goTab("account") }
            composer.updateRememberedValue(remembered7)
        }
        val onAccount: () -> Unit = remembered7 as () -> Unit
        composer.endReplaceGroup()
        // All eight callbacks are bundled into one HomeNav by position, so this order must match
        // its constructor.
        HomeScreen(HomeNav(onServer, onServers, onHost, onHostServer, onCredits, onSecurity, onStaff, onAccount))
        if (isTraceInProgress()) traceEventEnd()
    }
}
