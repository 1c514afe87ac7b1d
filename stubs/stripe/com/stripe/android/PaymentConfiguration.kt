// Stand-in for the payment SDK's com.stripe.android.PaymentConfiguration. It is a stand-in, not
// the SDK: the key is neither kept nor checked. Only the member ui/Confirm.kt calls.
package com.stripe.android

import android.content.Context

object PaymentConfiguration {
    @JvmStatic
    fun init(context: Context, publishableKey: String) {}
}
