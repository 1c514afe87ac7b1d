/*
 * Shows one small muted line above the member results, and its wording depends on whether the
 * response carries a query.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import link.vantry.app.MembersResp

internal class MembersResultsHeader(private val resp: MembersResp) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A query of only spaces counts as blank and gets the recent-cases hint; any other query
        // is shown as it stands, inside curly quotes.
        Text(if (resp.query.isBlank()) "People with recent cases. Search to find anyone with a level, coins, a warning or a case here."
            else "Results for “${resp.query}”", style = MaterialTheme.typography.bodySmall, color = muted)
    }
}
