/*
 * Shows the file list for the entry's uuid argument. Picking a file navigates to the hostfile
 * route with that uuid and path, and back pops the stack.
 */
package link.vantry.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HostFilesRoute(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uuid = entry.arguments?.getString("uuid").orEmpty()
        // Uri.encode escapes slashes in the file path, so the path stays a single route segment.
        FilesScreen(uuid, onBack = { nav.popBackStack() }, onFile = { p -> nav.navigate("hostfile/$uuid/${Uri.encode(p)}") })
    }
}

@Composable
internal fun AnimatedContentScope.HostFilesEntry(nav: NavHostController) = HostFilesRoute(nav)(this, backStackEntry())
