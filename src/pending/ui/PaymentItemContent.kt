package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.PaymentDto

/** Lazy list item for a payment: the payment's content wrapped in a [Block]. */
class PaymentItemContent(private val items: List<PaymentDto>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index lies outside items; items is indexed
        // directly.
        Block(content = paymentBlockContent(items[index]))
    }
}
