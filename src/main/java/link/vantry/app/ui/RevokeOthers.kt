/*
 * Calls the API's revokeOthers and returns the string it yields.
 */
package link.vantry.app.ui

internal suspend fun revokeOthers(env: Env): String = env.api.revokeOthers()
