/*
 * Wraps AlertsContent in a Block inside a lazy-list item scope, passing its arguments through
 * unchanged.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.SecurityResp

@Composable
fun LazyItemScope.AlertsItem(resp: SecurityResp, act: (suspend () -> String) -> Unit, env: Env) {
    Block { AlertsContent(resp, act, env) }
}
