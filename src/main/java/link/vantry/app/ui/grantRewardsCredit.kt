package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Reports the outcome of a rewarded ad: the error, a reminder to watch to the end,
 *  or a thank-you followed by [after] once the credit has had time to arrive. */
suspend fun grantRewardsCredit(
    err: String?,
    snack: SnackbarHostState,
    watched: Boolean,
    after: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // Cleared before showSnackbar, which suspends until dismissal, so busy never stays set while a
    // message shows.
    busy.value = false
    if (err != null) snack.showSnackbar(err)
    else if (!watched) snack.showSnackbar("Watch to the end to earn the credit.")
    else {
        // after runs only once this snackbar is dismissed and a further 4000 ms pass.
        snack.showSnackbar("Thanks! Your credit arrives in a few seconds.")
        // Give the credit a few seconds to arrive before calling after.
        delay(4000)
        after()
    }
}
