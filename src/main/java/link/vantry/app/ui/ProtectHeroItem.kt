/*
 * Places ProtectHeroContent inside Hero as one lazy-list item; the with block makes the content's
 * ColumnScope extension callable inside Hero's lambda.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.ProtectResp

internal class ProtectHeroItem(private val resp: ProtectResp) {
    @Composable operator fun LazyItemScope.invoke() {
        Hero { with(ProtectHeroContent(resp)) { invoke() } }
    }
}
