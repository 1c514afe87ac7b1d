package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import link.vantry.app.ApiError
import link.vantry.app.Checkout

/** The shared paid-checkout turn: agree the price first (withConfirm), then → `pay` for a
 *  Stripe checkout, or a snackbar with the checkout's message followed by `after` otherwise;
 *  surface API errors in the snackbar; always clear `busy`. */
internal suspend fun runBuy(
    gate: ConfirmGate,
    start: suspend () -> Checkout,
    pay: (Checkout) -> Unit,
    snack: SnackbarHostState,
    after: () -> Unit,
    busy: MutableState<Boolean>,
) {
    try {
        val checkout = withConfirm(gate, start)
        // Any mode other than "stripe" takes the snackbar path.
        if (checkout.mode == "stripe") pay(checkout) else {
            snack.showSnackbar(checkout.message ?: "Sent.")
            after()
        }
    } catch (e: ApiError) {
        snack.showSnackbar(e.message ?: "That didn’t work.")
    } finally {
        // Also runs on cancellation and non-ApiError failures, which still propagate, so busy is
        // reset however the turn ends.
        busy.value = false
    }
}
