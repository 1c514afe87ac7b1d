/*
 * Lists the response's hits inside one Block, with each row reporting its hit's id when tapped.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.MembersResp

/** The results block: one tappable [PersonRow] per [MembersResp] hit, under its “why it's showing” line. */
internal class MembersResults(
    private val resp: MembersResp,
    private val onMember: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // With no results nothing is drawn, not even an empty Block.
        if (resp.results.isNotEmpty()) Block {
            // Each row gets the hit's name, picture and why, and its first argument is always null
            // here.
            for (hit in resp.results) PersonRow(null, hit.name, hit.picture, hit.why) {
                onMember(hit.id)
            }
        }
    }
}
