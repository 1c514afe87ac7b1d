/*
 * Places the rewards card in the credits list by passing resp.rewards, the snackbar host and the
 * reload callback straight through to RewardsCard.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import link.vantry.app.CreditsResp

/** Rewards card of the credits screen. */
internal class CreditsRewardsItem(
    private val resp: CreditsResp,
    private val snack: SnackbarHostState,
    private val reload: () -> Unit
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
    RewardsCard(resp.rewards, snack, reload)
}
}
