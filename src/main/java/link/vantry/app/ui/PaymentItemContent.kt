/*
 * Renders one payment of a lazy list: the invoke operator looks up the payment at the index and
 * hands Block a content lambda built by paymentBlockContent.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import link.vantry.app.PaymentDto

/** Lazy list item for a payment: the payment's content wrapped in a [Block]. */
class PaymentItemContent(private val items: List<PaymentDto>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Block(content = paymentBlockContent(items[index]))
    }
}

/**
 * The lambda shows what and amount on one row, then a subtitle joining forWhat, the first 10
 * characters of at and ref with " · ", skipping nulls and empty strings; forWhat "" and ref "A1"
 * with at null gives "A1".
 */
private fun paymentBlockContent(p: PaymentDto): @Composable () -> Unit = {
    Row {
        // weight(1f) gives the label the leftover width, so the amount sits at the row's end.
        Text(p.what, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        Text(p.amount, fontWeight = FontWeight.Bold)
    }
    Text(listOfNotNull(p.forWhat, p.at?.take(10), p.ref).filter { it.isNotEmpty() }.joinToString(" · "),
        color = muted, style = MaterialTheme.typography.bodySmall)
}
