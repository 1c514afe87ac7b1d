/*
 * Calls the API's resumePremium with fixed arguments and returns its String result.
 */
package link.vantry.app.ui

internal suspend fun requestPremium(env: Env): String = env.api.resumePremium("user", null)
