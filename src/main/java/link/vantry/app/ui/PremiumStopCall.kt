/*
 * Stops Premium for one scope and optional gid, returning the API's string.
 */
package link.vantry.app.ui

private class PremiumStopCall(
    private val env: Env,
    private val scope: String,
    private val gid: String?,
) {
    suspend operator fun invoke(): String = env.api.stopPremium(scope, gid)
}
