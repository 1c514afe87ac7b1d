/*
 * Sends the staff-access reason for a server uuid through env.api.staffAccess.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState

internal suspend fun staffAccessRequest(env: Env, uuid: String, reason: MutableState<String>) =
    env.api.staffAccess(uuid, reason.value)
