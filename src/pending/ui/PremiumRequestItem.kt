package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.PremiumRequestDto

// item content for the premium request list: each request in its own block
internal fun PremiumRequestItem(
  items: List<PremiumRequestDto>,
  act: (link.vantry.app.ApproveRq) -> Unit,
  env: Env): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val r = items[index]
    Block { PremiumRequestContent(r, act, env) }
}
