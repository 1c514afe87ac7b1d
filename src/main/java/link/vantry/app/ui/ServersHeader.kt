/*
 * Renders the "Your servers" section header for the lazy list, with "See all" wired to the HomeNav
 * servers tab.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ServersHeader(
    private val go: HomeNav,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionHeader("Your servers", "See all", go.serversTab)
    }
}
