/*
 * Suspends while calling env.api.totpCancel and returns the string it yields.
 */
package link.vantry.app.ui

internal class CancelTotpCall(private val env: Env) {
    suspend operator fun invoke(): String = env.api.totpCancel()
}
