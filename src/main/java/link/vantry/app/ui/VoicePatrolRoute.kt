/*
 * Shows VoicePatrolScreen for a back-stack entry's server id, with back popping the stack and
 * settings navigating to that server's voicepatrol feature route; VoicePatrolEntry builds the
 * route and invokes it on backStackEntry().
 */
package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class VoicePatrolRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) {
        // Read once so the settings route uses the same id; a missing id gives "feature//voicepatrol".
        val gid = e.arguments?.getString("id") ?: ""
        VoicePatrolScreen(
            serverId = gid,
            onBack = { nav.popBackStack() },
            onSettings = { nav.navigate("feature/" + gid + "/voicepatrol") },
        )
    }
}

@Composable
internal fun AnimatedContentScope.VoicePatrolEntry(nav: NavHostController) = with(VoicePatrolRoute(nav)) { invoke(backStackEntry()) }
