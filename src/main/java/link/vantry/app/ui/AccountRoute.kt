package link.vantry.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AccountRoute(private val nav: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // onMe prefixes the page name with "me/", so page "x" navigates to "me/x".
        AccountScreen(
            onSecurity = { nav.navigate("security") },
            onStaff = { nav.navigate("staff") },
            onMe = { p: String -> nav.navigate("me/" + p) },
        )
    }
}
