/*
 * Gives the security screen two callbacks: one pops the stack and one pushes me/protect. Each is
 * remembered in its own replace group and is tied to the current controller instance.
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

/** The "security" composable — pops back, pushes me/protect. */
internal class SecurityRoute(
    private val nav: NavHostController,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, changed: Int = 0) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-963411142, changed, -1, "link.vantry.app.ui.AppRootInner.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppRoot.kt:186)")
        composer.startReplaceGroup(-498947346)
        val navChangedForBack = composer.changedInstance(nav)
        var rememberedOnBack: Any? = composer.rememberedValue()
        if (navChangedForBack || rememberedOnBack === Composer.Empty) {
            // Unit ends the lambda so it returns Unit rather than popBackStack's Boolean, which
            // matches the cast that follows.
            rememberedOnBack = { nav.popBackStack(); Unit }
            composer.updateRememberedValue(rememberedOnBack)
        }
        val onBack: () -> Unit = rememberedOnBack as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-498946186)
        val navChangedForProtect = composer.changedInstance(nav)
        var rememberedOnProtect: Any? = composer.rememberedValue()
        if (navChangedForProtect || rememberedOnProtect === Composer.Empty) {
            // This is a plain push, so going back from me/protect returns to the security screen.
            rememberedOnProtect = { nav.navigate("me/protect") }
            composer.updateRememberedValue(rememberedOnProtect)
        }
        val onProtect: () -> Unit = rememberedOnProtect as () -> Unit
        composer.endReplaceGroup()
        // Both arguments have the same type, so swapping their order would still compile but would
        // swap the actions.
        SecurityScreen(onBack, onProtect)
        if (isTraceInProgress()) traceEventEnd()
    }
}

/**
 * Builds a fresh route object on each call, leaving changed at 0.
 */
@Composable
internal fun AnimatedContentScope.SecurityEntry(nav: NavHostController) = SecurityRoute(nav)(this, backStackEntry())
