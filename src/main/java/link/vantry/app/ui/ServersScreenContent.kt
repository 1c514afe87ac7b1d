/*
 * Builds the scrolling list for the servers screen from a ServersResp: a stats tile row first,
 * then a banner when the bot is offline, a notice when the server list is empty, and one clickable
 * card per server. The list content lambda is remembered against the response, the callbacks, the
 * server list and env, so it is rebuilt only when one of those changes. Clicking a card builds a
 * ServerCardClick from that server, onOpen and env, and invokes it at once.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.ServersResp

internal class ServersScreenContent(
    private val resp: ServersResp,
    private val onPub: (String) -> Unit,
    private val onOpen: (String) -> Unit,
    private val env: Env
) {
    @Composable
    operator fun invoke(pullToRefreshBox: BoxScope) {
        val servers = resp.servers
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(
                16.dp
            ),
            verticalArrangement = Arrangement.spacedBy(
                10.dp
            ),
            content = remember<LazyListScope.() -> Unit>(
                onPub,
                resp,
                servers,
                onOpen,
                env
            ) {
                {
                    // The stats tiles are added unconditionally, so they stay at the top even with
                    // no servers.
                    item {
                        ServerStatTiles(
                            onPub
                        )
                    }
                    if (!resp.botOnline) {
                        item {
                            BotOfflineBanner()
                        }
                    }
                    // With zero servers, the list holds the tiles, possibly the banner, and this
                    // notice, while items below adds no rows.
                    if (servers.isEmpty()) {
                        item {
                            EmptyServersNotice()
                        }
                    }
                    // Rows are keyed by server id, so a row keeps its state when the list
                    // reorders; ids must be unique, because LazyColumn rejects duplicate keys.
                    items(
                        servers.size,
                        key = { index ->
                            servers[index].id
                        }
                    ) { index: Int ->
                        val s = servers[index]
                        Block(
                            modifier = Modifier.bounceClick {
                                // A fresh ServerCardClick is built on each click, and the trailing
                                // parentheses invoke it straight away.
                                ServerCardClick(
                                    s,
                                    onOpen,
                                    env
                                )()
                            },
                            content = {
                                ServerRowContent(s)
                            }
                        )
                    }
                }
            })
    }
}

/**
 * Appears in place of server rows when the response holds no servers.
 */
@Composable
private fun EmptyServersNotice() =
    Notice("No servers here yet. Servers you can manage on Discord show up in this list.")
