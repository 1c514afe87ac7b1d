/*
 * Wraps the startup-variables editor in Block as one lazy-list item, forwarding the settings
 * response, action runner, env, uuid and draft state unchanged.
 */
package link.vantry.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import link.vantry.app.HostSettingsResp

@Composable
internal fun LazyItemScope.VarsItem(resp: HostSettingsResp, act: (suspend () -> String) -> Unit,
    env: Env, uuid: String, vars: MutableState<String?>,
) { Block { StartupVariablesContent(resp, act, env, uuid, vars) } }
