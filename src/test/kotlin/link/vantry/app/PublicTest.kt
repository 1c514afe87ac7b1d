package link.vantry.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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

/** J31: Servers tab → Discover (search, sort, tags), Commands (filter), Status (parts, notice). */
@RunWith(RobolectricTestRunner::class)
class PublicTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /** Where [text] sits on screen; one laid out off screen (or not at all) counts as last. */
    private fun top(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes()
        .map { it.boundsInRoot }.firstOrNull { it.height > 0 }?.top ?: Float.MAX_VALUE

    @Test fun discoverCommandsAndStatus() {
        val device = Device(compose).launch().signIn()
        tap("Servers")
        device.waitFor("find servers")
        tap("DISCOVER")
        device.waitFor("Beat Lab")
        // Boosted first; A–Z puts Beat Lab above Cozy Corner.
        assertTrue(top("Cozy Corner") < top("Beat Lab"))
        tap("A–Z")
        compose.waitUntil(10_000) { top("Beat Lab") < top("Cozy Corner") }
        tap("#art")
        compose.waitUntil(10_000) { !shown("Beat Lab") && shown("Pixel Art Club") }
        // Search and tag together: no server is both art and music.
        compose.onNode(hasSetTextAction()).performTextInput("music")
        tap("Search")
        device.waitFor("No servers match that.")

        compose.onNode(hasContentDescription("Back")).performClick()
        tap("COMMANDS")
        device.waitFor("6 commands")
        compose.onNode(hasSetTextAction()).performTextInput("play")
        compose.waitUntil(10_000) { shown("/play") && !shown("/warn") }

        compose.onNode(hasContentDescription("Back")).performClick()
        tap("STATUS")
        device.waitFor("Some music nodes are down")
        device.waitFor("Music may drop out while we replace a node.")
        device.waitFor("3 of 4 parts working")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("1 of 2 nodes down", substring = true))
        assertTrue(shown("Degraded"))
    }
}
