package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The graph's entries (AppRootNavHostContent): each hands its destination to the route class that
 * builds the screen, with the back-stack entry being composed (the NavHost provides it as the
 * view-model store owner of its destination).
 */
@Composable
internal fun backStackEntry() = LocalViewModelStoreOwner.current as NavBackStackEntry

@Composable
internal fun AnimatedContentScope.HomeEntry(nav: NavHostController, goTab: (String) -> Unit) =
    HomeRoute(nav, goTab)(this, backStackEntry())

@Composable
internal fun AnimatedContentScope.AccountEntry(nav: NavHostController) = with(AccountRoute(nav)) { invoke(backStackEntry()) }

@Composable
internal fun AnimatedContentScope.ServersEntry(nav: NavHostController) = ServersRoute(nav)(this, backStackEntry())

@Composable
internal fun AnimatedContentScope.ServerEntry(nav: NavHostController) = ServerRoute(nav)(this, backStackEntry())
