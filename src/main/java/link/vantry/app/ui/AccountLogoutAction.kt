package link.vantry.app.ui

/** Logs out through the environment's API. */
internal class AccountLogoutAction(
    private val env: Env,
) {
    suspend fun invoke() {
        // Suspends until logout returns; any exception it throws reaches the caller.
        env.api.logout()
    }
}
