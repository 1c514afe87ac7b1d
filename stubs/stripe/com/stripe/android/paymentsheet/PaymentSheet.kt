// Stand-in for the payment SDK's package com.stripe.android.paymentsheet (PaymentSheet,
// PaymentSheetResult, PaymentSheetResultCallback, rememberPaymentSheet). It is a stand-in, not
// the SDK: no sheet is shown, nothing is checked and nothing is charged. Presenting answers
// unpaid (Canceled) on the main thread, unless a test has set link.vantry.stub.FakeStripe.answerPaid,
// in which case it answers Completed. Only the members ui/Confirm.kt uses.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import link.vantry.stub.FakeStripe

class PaymentSheet internal constructor(private val callback: PaymentSheetResultCallback) {
    class Configuration(val merchantDisplayName: String)

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        val result = if (FakeStripe.answerPaid) PaymentSheetResult.Completed else PaymentSheetResult.Canceled
        Handler(Looper.getMainLooper()).post { callback.onPaymentSheetResult(result) }
    }
}

sealed class PaymentSheetResult {
    data object Completed : PaymentSheetResult()
    data object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

@Composable
fun rememberPaymentSheet(callback: PaymentSheetResultCallback): PaymentSheet =
    remember(callback) { PaymentSheet(callback) }
