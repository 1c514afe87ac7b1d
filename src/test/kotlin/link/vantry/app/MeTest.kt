package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The per-user pages (me/…) reached by their App Links. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    @get:Rule val compose = mainThreadComposeRule()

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
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun waitGone(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /** Cancel the waiting reminder, then add one. */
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

    /** Delete asks first, then the playlist is gone. */
    @Test fun playlistDelete() {
        val device = open("/playlists")
        device.waitFor("Chill")
        compose.onAllNodes(hasText("Delete") and hasClickAction())[0].performClick()
        device.waitFor("Delete “Chill”?")
        compose.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitGone("Chill")
        device.waitFor("Gym")
    }

    /** The standing page lists what is in force, cases and warnings. */
    @Test fun standingShowsCasesAndWarnings() {
        open("/standing")
        see("timeout · Jan 1, 2030")
        see("Meme Hub · case #88")
        see("Spoilers · Nov 1, 2024")
    }

    /** From the standing page to Appeals, and an appeal sent to a server that allows one. */
    @Test fun appealSend() {
        val device = open("/standing")
        see("Think something here is wrong?")
        tap("Appeals")
        device.waitFor("You can appeal here.")
        tap("Appeal")
        device.waitFor("Appeal to Meme Hub")
        compose.onNode(hasSetTextAction()).performTextInput("The timeout was for a link a friend asked me to share.")
        tap("Send appeal")
        device.waitFor("Appeal sent.")
        device.waitFor("Your appeal is waiting for an answer.")
    }

    /** The referral link is shown, and banked days go to the picked target. */
    @Test fun referralsSpendDays() {
        val device = open("/referrals")
        device.waitFor("14 days")
        device.waitFor("https://app.example/r/robin")
        see("Spend days")
        compose.onNode(hasSetTextAction()).performTextInput("3")
        see("Spend 3 days")
        tap("Spend 3 days")
        device.waitFor("3 days of premium added to You.")
        device.waitFor("11 days")
    }

    /** A plan for a server goes through the password confirm to checkout, which answers unpaid. */
    @Test fun premiumCheckoutUnpaid() {
        val device = open("/premium")
        see("Tap to choose")
        compose.onNode(hasText("Monthly") and hasClickAction()).performClick()
        device.waitFor("Who is it for?")
        tap("Pixel Art Club")
        tap("Continue to payment")
        device.waitFor("Enter your Vantry password")
        compose.onNode(hasSetTextAction()).performTextInput("correct horse battery")
        tap("Confirm")
        device.waitFor("Cancelled. Nothing was charged.")
    }

    /** Your Premium stopped (after asking) ends at once; a waiting request cancelled. */
    @Test fun premiumStopEndsAtOnceAndCancelRequest() {
        val device = open("/premium")
        device.waitFor("Renews 2026-01-01")
        compose.onAllNodes(hasText("Stop") and hasClickAction())[0].performClick()
        tap("End now")
        device.waitFor("Pick a plan below, for yourself or for a server.")
        waitGone("Premium ended.")
        see("Night Owls · Monthly")
        tap("Cancel")
        see("cancelled · 2025-05-04")
    }
}
