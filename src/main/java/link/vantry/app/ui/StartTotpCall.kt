/*
 * Suspends while calling env.api.totpStart and returns the string it yields.
 */
package link.vantry.app.ui

internal class StartTotpCall(private val env: Env) {
    suspend operator fun invoke(): String = env.api.totpStart()
}
