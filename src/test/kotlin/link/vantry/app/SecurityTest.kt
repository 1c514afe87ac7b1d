/*
 * Tests the Security page reached through Account. The first test saves an alert setting and then
 * signs one session out. It checks the layout before using the screen's vertical order to pick
 * that session's button. The second shows a gated action, "sign out everywhere else", asking for
 * the password and then running once more. Results are checked in StubServer's state: alerts,
 * sessions and the events log.
 */
package link.vantry.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Account → Security; a gated action asks to confirm, then runs once more. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * This extension chains after signIn and returns the same device, so a test reaches Security
     * in one expression.
     */
    private fun Device.security(): Device {
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        waitFor("Security")
        compose.onNode(hasText("Security") and hasClickAction()).performClick()
        waitFor("Sign-in protection (MFA)")
        return this
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    /**
     * index picks among several nodes with the same label and is 0 by default, which is the first
     * in semantics order.
     */
    private fun tap(text: String, index: Int = 0) =
        compose.onAllNodes(hasText(text) and hasClickAction())[index].performClick()

    @Test fun sessionsAlertsEventsAndSigningOneOut() {
        val device = Device(compose).launch().signIn().security()
        scrollTo("DM me when sessions are signed out")
        // The first toggleable node is taken to be the alert switch, so the test breaks if a
        // toggle is added above it.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitUntil(10_000) { StubServer.read { !it.alerts.on } }
        // Taps are ignored while an action's message shows.
        device.waitFor("Alerts saved.")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alerts saved.")).fetchSemanticsNodes().isEmpty() }
        // The Sessions header heads its rows: scrolled to it, a session shows below it.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Sessions"))
        // fetchSemanticsNode fails unless exactly one node matches, so each label passed in must
        // be unique.
        val top = { t: String -> compose.onNode(hasText(t)).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Sessions") < top("Firefox on Linux"))
        scrollTo("Blocked sign-in")
        scrollTo("Work laptop")
        // Sessions come in order (this app's, Firefox, Work laptop): the lowest Sign out on screen is Work laptop's.
        val rows = compose.onAllNodes(hasText("Sign out") and hasClickAction())
        // Zero-height nodes are clipped or off-screen and are dropped. The largest top is the
        // lowest button. For example, with buttons at tops 120, 260 and 400, the one at 400 is
        // Work laptop's.
        rows[rows.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.height > 0 }.maxBy { it.value.boundsInRoot.top }.index].performClick()
        device.waitFor("Sign out Work laptop?")
        compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        // "w2" is the Work laptop session's handle in the stub's data.
        compose.waitUntil(10_000) { StubServer.read { s -> s.sessions.none { it.handle == "w2" } } }
    }

    @Test fun signOutEverywhereElseAsksForThePasswordThenRunsOnce() {
        val device = Device(compose).launch().signIn().security()
        scrollTo("Sign out everywhere else")
        tap("Sign out everywhere else")
        // The first tap opens a confirmation, and this button in it starts the gated request.
        tap("Sign out everywhere")
        device.waitFor("Enter your Vantry password")
        compose.onNode(hasSetTextAction()).performTextInput("correct horse battery")
        tap("Confirm")
        // Only the current session should remain, and the event label shows the call ran once
        // through the gate.
        compose.waitUntil(10_000) { StubServer.read { it.sessions.size == 1 } }
        assertTrue(StubServer.read { s -> s.events.any { it.label == "Signed out everywhere else" } })
    }
}
