package link.vantry.app.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import link.vantry.app.ApiError

/**
 * Fetch `me`, `servers` and `host` concurrently so Home's cards re-bind as a unit.
 *
 * `me` is required: any failure of it propagates to the caller. The `servers`
 * and `host` fetches are best-effort: a non-auth failure yields null rather
 * than failing the whole Home screen, while a signed-out error is rethrown so
 * it still funnels to sign-in.
 */
internal suspend fun loadHomeData(env: Env): HomeData = coroutineScope {
    // No catch here: a failure of me cancels the other two fetches.
    val meJob = async { env.api.me() }
    val serversJob = async {
        try {
            env.api.servers()
        } catch (e: ApiError) {
            // Rethrowing here fails the whole coroutineScope and cancels the sibling fetches. Only
            // ApiError is caught, so any other exception still fails Home.
            if (e.signedOut) throw e
            null
        }
    }
    val hostJob = async {
        try {
            env.api.host()
        } catch (e: ApiError) {
            if (e.signedOut) throw e
            null
        }
    }
    HomeData(
        meJob.await(),
        serversJob.await(),
        hostJob.await(),
    )
}
