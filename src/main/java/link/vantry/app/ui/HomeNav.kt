package link.vantry.app.ui

/**
 * Home's navigation callbacks, grouped in one object.
 */
class HomeNav(
    /** Open a server by id. */
    val server: (serverId: String) -> Unit,
    /** Switch to the servers tab. */
    val serversTab: () -> Unit,
    /** Switch to the host tab. */
    val hostTab: () -> Unit,
    /** Open a hosted server by id. */
    val hostServer: (serverId: String) -> Unit,
    /** Open the credits screen. */
    val credits: () -> Unit,
    /** Open the security screen. */
    val security: () -> Unit,
    /** Open the staff screen. */
    val staff: () -> Unit,
    val account: () -> Unit,
)
