/*
 * Wraps the danger-zone controls in Block as one lazy-list item, passing both flags through
 * unchanged.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.DangerItem(
    reinstalling: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
) { Block { DangerZoneContent(reinstalling, deleting) } }
