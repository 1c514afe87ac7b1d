/*
 * Presents the offers screen with a back callback and a callback that opens hostserver/{u} while
 * trimming the back stack. Both lambdas are remembered per controller instance, each in its own
 * replace group.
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

/** The "offers" composable — pops back, or pushes hostserver/{u} after popping up to "host". */
internal class OffersRoute(
    private val nav: NavHostController,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-1772759001, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:188)")
        composer.startReplaceGroup(-498934802)
        val navChangedForBack = composer.changedInstance(nav)
        var rememberedOnBack: Any? = composer.rememberedValue()
        if (navChangedForBack || rememberedOnBack === Composer.Empty) {
            // The trailing Unit discards popBackStack's Boolean so the lambda fits () -> Unit.
            rememberedOnBack = { nav.popBackStack(); Unit }
            composer.updateRememberedValue(rememberedOnBack)
        }
        val onBack: () -> Unit = rememberedOnBack as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498933646)
        val navChangedForHostServer = composer.changedInstance(nav)
        var rememberedOnHostServer: Any? = composer.rememberedValue()
        if (navChangedForHostServer || rememberedOnHostServer === Composer.Empty) {
            rememberedOnHostServer = { u: String ->
                nav.navigate("hostserver/$u") {
                    // popUpTo without inclusive removes the entries above host, including this
                    // offers entry, before the push. With a stack of host then offers and a u of
                    // 7, the result is host then hostserver/7, so going back skips offers.
                    popUpTo("host")
                }
            }
            composer.updateRememberedValue(rememberedOnHostServer)
        }
        val onHostServer: (String) -> Unit = rememberedOnHostServer as (String) -> Unit
        composer.endReplaceGroup()
        OffersScreen(onBack, onHostServer)
        if (isTraceInProgress()) traceEventEnd()
    }
}

/**
 * Builds a fresh route object on each call. The remembered lambdas persist because only the nav
 * instance is compared.
 */
@Composable
internal fun AnimatedContentScope.OffersEntry(nav: NavHostController) = OffersRoute(nav)(this, backStackEntry())
