package link.vantry.app.ui

import link.vantry.app.ServerSummary

/**
 * Tap a card to open it in the app if Vantry is in there, otherwise to open
 * its invite link, if it has one.
 */
internal class ServerCardClick(private val s: ServerSummary, private val onOpen: (String) -> Unit, private val env: Env) : () -> Unit {
    override fun invoke() {
        // Without an invite link the tap does nothing, because `return` leaves invoke before
        // openWeb is called.
        when {
            s.botIn -> onOpen(s.id)
            else -> env.openWeb(s.invite ?: return)
        }
    }
}
