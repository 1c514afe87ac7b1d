package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.ApiError

// Asks the host for a reward token and plays the rewarded video with it. If the
// token request fails, the busy flag is cleared and the error goes to the snackbar.
internal fun launchRewardedVideo(
    env: Env,
    snack: SnackbarHostState,
    scope: CoroutineScope,
    after: () -> Unit,
    busy: MutableState<Boolean>,
) {
    scope.launch {
        try {
            val resp = env.api.rewardToken()
            // showSnackbar suspends, so the result callback launches its own coroutine in the same
            // scope.
            env.showRewarded(resp.token!!) { granted: Boolean, msg: String? ->
                scope.launch { grantRewardsCredit(msg, snack, granted, after, busy) }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope still stops this coroutine.
            throw e
        } catch (e: ApiError) {
            busy.value = false
            snack.showSnackbar(e.message ?: "Videos aren\u2019t available right now.")
        }
    }
}
