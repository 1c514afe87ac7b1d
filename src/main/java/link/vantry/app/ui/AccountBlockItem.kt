package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import link.vantry.app.Me

/** The Vantry content block of the account list. */
internal class AccountBlockItem(
    private val me: Me,
    private val onMe: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The item scope is not used; the content is rebuilt from me and onMe on each call.
        Block { AccountPremiumContent(me, onMe)() }
    }
}
