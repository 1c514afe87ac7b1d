package link.vantry.app.ui

import link.vantry.app.Api
import link.vantry.app.TokenStore

/**
 * Platform hooks the shared UI needs but can't provide itself.
 */
class Env(
    val api: Api,
    val store: TokenStore,
    /** Open a URL in the app's web flow. */
    val openWeb: (String) -> Unit,
    /** Start the login flow. */
    val startLogin: () -> Unit,
    /** Open an external URL. Defaults to [openWeb]. */
    val openExternal: (String) -> Unit = openWeb,
    /**
     * Run the rewarded-video flow for a code and report whether it rewarded, with an
     * optional message. The default reports that videos aren't available.
     */
    val showRewarded: (code: String, done: (rewarded: Boolean, msg: String?) -> Unit) -> Unit =
        { _, done -> done(false, "Videos aren’t available.") },
)
