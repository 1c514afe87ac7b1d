// The test-only switch of the payment SDK stand-in (stubs/stripe, com.stripe.android.paymentsheet).
// ONLY TESTS MAY SET answerPaid: nothing in src/main or stubs sets it. Left false,
// the stand-in answers every payment sheet with Canceled (unpaid); set true, with Completed.
package link.vantry.stub

import androidx.annotation.VisibleForTesting

object FakeStripe {
    @VisibleForTesting
    @Volatile
    @JvmStatic
    var answerPaid: Boolean = false
}
