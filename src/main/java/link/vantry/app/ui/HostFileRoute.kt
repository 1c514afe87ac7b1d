/*
 * Shows the file editor for the uuid and path arguments of a back stack entry; back pops one entry
 * off the navigation stack.
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HostFileRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing bundle or argument yields an empty string instead of null, for both uuid and
        // path.
        val uuid = entry.arguments?.getString("uuid").orEmpty()
        val path = entry.arguments?.getString("path").orEmpty()
        FileEditorScreen(uuid, path, onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.HostFileEntry(nav: NavHostController) = HostFileRoute(nav)(this, backStackEntry())
