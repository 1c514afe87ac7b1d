package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J27-J29: the per-user pages (me/…) reached by their App Links. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    private fun open(path: String): Device {
        val device = Device(compose).launch().signIn()
        device.open(Uri.parse("${System.getProperty("vantry.api")}$path"))
        return device
    }

    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Waits until the page's list can scroll [text] into view (a lazy list composes only what shows). */
    private fun see(text: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun waitGone(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /** J27: cancel the waiting reminder, then add one. */
    @Test fun remindersCancelAndAdd() {
        open("/reminders")
        see("Renew the SMP domain")
        tap("Cancel")
        see("No reminders waiting")
        // One action at a time: the next is taken once the last one's message has gone.
        waitGone("Reminder cancelled.")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Water the plants")
        tap("Add reminder")
        see("Waiting (1)")
        see("Water the plants")
        waitGone("No reminders waiting")
    }

    /** J28: Delete asks first, then the playlist is gone. */
    @Test fun playlistDelete() {
        val device = open("/playlists")
        device.waitFor("Chill")
        compose.onAllNodes(hasText("Delete") and hasClickAction())[0].performClick()
        device.waitFor("Delete “Chill”?")
        compose.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitGone("Chill")
        device.waitFor("Gym")
    }

    /** J29: the standing page lists what is in force, cases and warnings. */
    @Test fun standingShowsCasesAndWarnings() {
        open("/standing")
        see("timeout until 2030-01-01")
        see("Meme Hub · case #88")
        see("Spoilers · 2024-11-01")
    }
}
