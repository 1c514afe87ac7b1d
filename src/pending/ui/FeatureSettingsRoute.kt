package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class FeatureSettingsRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // Missing id or key arguments become empty strings; the heading is always the fixed text
        // "Settings".
        FeatureScreen(
            gid = e.arguments?.getString("id") ?: "",
            key = e.arguments?.getString("key") ?: "",
            heading = "Settings",
            onBack = { nav.popBackStack() },
        )
    }
}
