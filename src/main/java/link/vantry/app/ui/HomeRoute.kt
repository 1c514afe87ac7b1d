/*
 * Builds eight navigation callbacks for the home screen and bundles them into one HomeNav for
 * HomeScreen. Five push routes on the controller: server/{id}, hostserver/{u}, credits, security
 * and staff. The other three switch tabs through goTab with the fixed names servers, host and
 * account. Each callback has its own replace group and remembered slot, so the groups must open
 * and close in the same order on every composition.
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
        // The group key keeps this slot apart from the next seven. rememberedValue returns
        // Composer.Empty on the first composition, which forces the lambda to be built once.
        composer.startReplaceGroup(-499027748)
        // changedInstance compares nav by identity with the instance recorded last time, so a new
        // controller rebuilds the lambda rather than keeping one bound to the old controller.
        val navChangedForServer = composer.changedInstance(nav)
        var rememberedOnServer: Any? = composer.rememberedValue()
        if (navChangedForServer || rememberedOnServer === Composer.Empty) {
            // The id is placed into the route unchanged, so an id of 42 pushes server/42.
            rememberedOnServer = { id: String -> nav.navigate("server/$id") }
            composer.updateRememberedValue(rememberedOnServer)
        }
        val onServer: (String) -> Unit = rememberedOnServer as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499026132)
        // goTab is tested with changed, which compares by equality, unlike nav, which is compared
        // by instance. A goTab that is not equal to the previous one rebuilds the servers, host
        // and account callbacks.
        val tabChangedForServers = composer.changed(goTab)
        var rememberedOnServers: Any? = composer.rememberedValue()
        if (tabChangedForServers || rememberedOnServers === Composer.Empty) {
            rememberedOnServers = { goTab("servers") }
            composer.updateRememberedValue(rememberedOnServers)
        }
        val onServers: () -> Unit = rememberedOnServers as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499025111)
        val tabChangedForHost = composer.changed(goTab)
        var rememberedOnHost: Any? = composer.rememberedValue()
        if (tabChangedForHost || rememberedOnHost === Composer.Empty) {
            rememberedOnHost = { goTab("host") }
            composer.updateRememberedValue(rememberedOnHost)
        }
        val onHost: () -> Unit = rememberedOnHost as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499023298)
        val navChangedForHostServer = composer.changedInstance(nav)
        var rememberedOnHostServer: Any? = composer.rememberedValue()
        if (navChangedForHostServer || rememberedOnHostServer === Composer.Empty) {
            // This is the same route shape the host and host-more screens build, so a u of abc
            // pushes hostserver/abc.
            rememberedOnHostServer = { u: String -> nav.navigate("hostserver/$u") }
            composer.updateRememberedValue(rememberedOnHostServer)
        }
        val onHostServer: (String) -> Unit = rememberedOnHostServer as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499021709)
        val navChangedForCredits = composer.changedInstance(nav)
        var rememberedOnCredits: Any? = composer.rememberedValue()
        if (navChangedForCredits || rememberedOnCredits === Composer.Empty) {
            rememberedOnCredits = { nav.navigate("credits") }
            composer.updateRememberedValue(rememberedOnCredits)
        }
        val onCredits: () -> Unit = rememberedOnCredits as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499020428)
        val navChangedForSecurity = composer.changedInstance(nav)
        var rememberedOnSecurity: Any? = composer.rememberedValue()
        if (navChangedForSecurity || rememberedOnSecurity === Composer.Empty) {
            rememberedOnSecurity = { nav.navigate("security") }
            composer.updateRememberedValue(rememberedOnSecurity)
        }
        val onSecurity: () -> Unit = rememberedOnSecurity as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499018447)
        val navChangedForStaff = composer.changedInstance(nav)
        var rememberedOnStaff: Any? = composer.rememberedValue()
        if (navChangedForStaff || rememberedOnStaff === Composer.Empty) {
            rememberedOnStaff = { nav.navigate("staff") }
            composer.updateRememberedValue(rememberedOnStaff)
        }
        val onStaff: () -> Unit = rememberedOnStaff as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-499017268)
        val tabChangedForAccount = composer.changed(goTab)
        var rememberedOnAccount: Any? = composer.rememberedValue()
        if (tabChangedForAccount || rememberedOnAccount === Composer.Empty) {
            rememberedOnAccount = { goTab("account") }
            composer.updateRememberedValue(rememberedOnAccount)
        }
        val onAccount: () -> Unit = rememberedOnAccount as () -> Unit
        composer.endReplaceGroup()
        // HomeNav takes the eight callbacks by position. Six of them share the type () -> Unit, so
        // reordering them would still compile but would send buttons to the wrong destinations.
        HomeScreen(HomeNav(onServer, onServers, onHost, onHostServer, onCredits, onSecurity, onStaff, onAccount))
        if (isTraceInProgress()) traceEventEnd()
    }
}
