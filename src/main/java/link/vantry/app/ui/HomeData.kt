package link.vantry.app.ui

import link.vantry.app.HostHome
import link.vantry.app.Me
import link.vantry.app.ServersResp

/** One cycle's worth of home data: the user, plus the servers and host sections when loaded. */
internal data class HomeData(
    val me: Me,
    val servers: ServersResp?,
    val host: HostHome?,
)
