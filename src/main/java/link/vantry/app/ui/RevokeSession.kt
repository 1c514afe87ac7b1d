/*
 * Passes the session's handle to the API's revokeSession and returns its string.
 */
package link.vantry.app.ui

import link.vantry.app.SessionDto

internal suspend fun revokeSession(env: Env, session: SessionDto): String =
    env.api.revokeSession(session.handle)
