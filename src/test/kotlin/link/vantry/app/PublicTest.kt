/*
 * Checks three public pages reached by App Links after signing in, in one test sharing one device.
 * Discover is checked with a tag filter that toggles off on a second tap and with a text search.
 * Status must show its parts, and commands must filter by typed text. Each check waits for one
 * item to disappear and another to stay or appear.
 */
package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Discover searches and filters by tag, commands filter by text, status shows its parts. */
@RunWith(RobolectricTestRunner::class)
class PublicTest {
    @get:Rule val compose = mainThreadComposeRule()

    /**
     * The text must match exactly, and the node must be absent, not just hidden.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test fun discoverCommandsAndStatus() {
        StubServer.start()
        StubServer.reset()
        val device = Device(compose).launch().signIn()
        val api = System.getProperty("vantry.api")
        device.open(Uri.parse("$api/discover"))
        device.waitFor("Cozy Corner")
        compose.onNode(hasText("#art") and hasClickAction()).performClick()
        gone("Cozy Corner")
        device.waitFor("Pixel Art Club")
        // A second tap on the same tag clears the filter, so the hidden server returns.
        compose.onNode(hasText("#art") and hasClickAction()).performClick()
        device.waitFor("Cozy Corner")
        compose.onNode(hasSetTextAction()).performTextInput("pixel")
        compose.onNode(hasText("Search") and hasClickAction()).performClick()
        // "pixel" keeps Pixel Art Club and drops Cozy Corner.
        gone("Cozy Corner")

        device.open(Uri.parse("$api/status"))
        device.waitFor("Some music nodes are down")
        device.waitFor("Commands and moderation")

        device.open(Uri.parse("$api/commands"))
        device.waitFor("/warn")
        compose.onNode(hasSetTextAction()).performTextInput("song")
        // Typing filters at once, with no search button.
        gone("/warn")
        device.waitFor("/skip")
    }
}
