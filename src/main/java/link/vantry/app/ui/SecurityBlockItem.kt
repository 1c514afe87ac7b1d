/*
 * Lazy-list item that wraps SecurityBlockContent in a Block, passing resp.protection, the whole
 * resp and onProtect.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import link.vantry.app.SecurityResp

@Composable
fun LazyItemScope.SecurityBlockItem(resp: SecurityResp, onProtect: () -> Unit) {
    Block { SecurityBlockContent(resp.protection, resp, onProtect) }
}
