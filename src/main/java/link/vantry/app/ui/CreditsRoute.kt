/*
 * Wires the credits destination to CreditsScreen with two remembered callbacks: back pops the
 * stack and buy pushes the "buycredits" route.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CreditsRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    // Because it is keyed on nav alone, this lambda is kept across recompositions and rebuilt only
    // if the controller instance changes.
    val onBuy = remember(nav) { { nav.navigate("buycredits") } }
    CreditsScreen(onBack = onBack, onBuy = onBuy)
  }
}

@Composable
internal fun AnimatedContentScope.CreditsEntry(nav: NavHostController) = CreditsRoute(nav)(this, backStackEntry())
