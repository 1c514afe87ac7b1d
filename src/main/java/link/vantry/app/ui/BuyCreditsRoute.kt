/*
 * Renders the credit-purchase screen as a navigation destination, with one callback that pops the
 * navigation stack. The callback is kept in the composition slot, so recompositions reuse the same
 * lambda until a different controller instance arrives.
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

/** The "buycredits" composable — its only callback pops back. */
internal class BuyCreditsRoute(
    private val nav: NavHostController,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-1857568472, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:189)")
        composer.startReplaceGroup(-498929490)
        val navChangedForBack = composer.changedInstance(nav)
        var rememberedOnBack: Any? = composer.rememberedValue()
        if (navChangedForBack || rememberedOnBack === Composer.Empty) {
            // The trailing Unit makes the lambda return Unit instead of popBackStack's Boolean, so
            // the cast below to () -> Unit holds.
            rememberedOnBack = { nav.popBackStack(); Unit }
            composer.updateRememberedValue(rememberedOnBack)
        }
        val onBack: () -> Unit = rememberedOnBack as () -> Unit
        composer.endReplaceGroup()
        BuyCreditsScreen(onBack)
        if (isTraceInProgress()) traceEventEnd()
    }
}

/**
 * A new route object is made on every call, yet the remembered callback survives because only the
 * nav instance is compared.
 */
@Composable
internal fun AnimatedContentScope.BuyCreditsEntry(nav: NavHostController) = BuyCreditsRoute(nav)(this, backStackEntry())
