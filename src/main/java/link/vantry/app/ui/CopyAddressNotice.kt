/*
 * Shows the fixed "Address copied." snackbar, suspending until it is dismissed.
 */
package link.vantry.app.ui

import androidx.compose.material3.SnackbarHostState

suspend fun copyAddressNotice(snack: SnackbarHostState) {
    snack.showSnackbar("Address copied.")
}
