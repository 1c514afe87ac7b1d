/*
 * Feeds MemberScreen the "id" and "uid" back-stack arguments, each defaulting to an empty string
 * when missing, together with a back action.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MemberRoute(private val nav: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
    // Both values are read again on every recomposition rather than remembered, so they always
    // reflect this entry's current arguments.
    val gid = e.arguments?.getString("id") ?: ""
    val uid = e.arguments?.getString("uid") ?: ""
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    MemberScreen(gid, uid, onBack)
  }
}

@Composable
internal fun AnimatedContentScope.MemberEntry(nav: NavHostController) = MemberRoute(nav)(this, backStackEntry())
