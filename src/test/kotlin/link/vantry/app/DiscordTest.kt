package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Discord server's pages, reached as a user does, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DiscordTest {
    @get:Rule val compose = mainThreadComposeRule()
    private val cozy = "803417296650420224"

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    private fun Device.link(path: String) = open(Uri.parse("${System.getProperty("vantry.api")}$path"))
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /** Scrolls the screen's list until [text] shows, waiting for it to come. */
    private fun see(text: String) = compose.waitUntil(20_000) {
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    /** Waits for an action's message, then for it to go: the screen takes no other action while it shows. */
    private fun Device.done(message: String) {
        waitFor(message)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isEmpty() }
    }

    /** The list with its filter; a ticket: claim, reply, note and close, each shown after the reload. */
    @Test fun ticketIsClaimedAnsweredNotedAndClosed() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy/tickets")
        device.waitFor("Can't see the events channel")
        tap("Closed")
        device.waitFor("Role request")
        tap("Open")
        device.waitFor("Can't see the events channel")
        tap("Can't see the events channel")
        device.waitFor("Probably the Events role.")
        tap("Claim")
        device.done("Ticket claimed.")
        device.waitFor("Unclaim")
        compose.onNode(hasSetTextAction()).performTextInput("Check the Events role")
        tap("Send")
        device.done("Reply sent.")
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Asked them to relog")
        tap("Save note")
        device.done("Note added.")
        device.waitFor("Asked them to relog")
        // The top bar folds away once the list scrolls, so Close comes before any scrolling.
        tap("Close")
        device.waitFor("The transcript is saved")
        tap("Close ticket")
        device.done("Ticket closed.")
        see("Check the Events role")
        see("Closed by Robin")
    }

    /** Cases and warnings; a case's reason edited and a warning deleted, both shown after the reload. */
    @Test fun caseReasonIsEditedAndWarningDeleted() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy/modlog")
        device.waitFor("timeout · Kit")
        compose.onAllNodes(hasText("Edit") and hasClickAction())[0].performClick()
        device.waitFor("Case #12 · timeout")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Flooding #general")
        tap("Save")
        device.done("Case #12 updated.")
        device.waitFor("Flooding #general")
        tap("Warnings")
        device.waitFor("Caps in #general")
        compose.onAllNodes(hasText("Remove") and hasClickAction())[1].performClick()
        tap("Yes")
        device.done("Warning deleted.")
        device.waitFor("Off-topic links")
        assertTrue(compose.onAllNodes(hasText("Caps in #general", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    /** A feature's form from the server; a value out of range is refused with its error, a good one saved. */
    @Test fun featureSettingsSaveAndShowErrors() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy")
        device.waitFor("1284 members")
        see("Warnings")
        tap("Warnings")
        device.waitFor("Warnings before a timeout")
        val field = compose.onAllNodes(hasSetTextAction())[0]
        field.performTextClearance()
        field.performTextInput("99")
        tap("Save")
        device.done("Warnings before a timeout must be between 1 and 10.")
        field.performTextClearance()
        field.performTextInput("4")
        tap("Save")
        device.done("Saved.")
        compose.onNode(hasContentDescription("Back")).performClick()
        tap("Warnings")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("4")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The patrol's state and incidents; the review filter, an incident's op, a channel joined, then left. */
    @Test fun voicePatrolReviewsJoinsAndLeaves() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy")
        device.waitFor("1284 members")
        see("Voice patrol")
        tap("Voice patrol")
        device.waitFor("Listening in Lounge")
        tap("Change listening channel")
        tap("🔊 Gaming")
        device.done("Listening in Gaming.")
        device.waitFor("Listening in Gaming")
        tap("Stop")
        device.done("Left the channel.")
        device.waitFor("Not listening anywhere right now.")
        tap("Needs review")
        see("Repeated insults")
        assertTrue(compose.onAllNodes(hasText("Swearing")).fetchSemanticsNodes().isEmpty())
        compose.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeUp() }
        tap("Warn")
        tap("Yes, do it")
        device.done("Warn: done.")
        device.waitFor("Nothing flagged in the last hour.")
    }

    /** Analytics, leaderboards, the audit's second page and health, each from its call. */
    @Test fun insightPagesShowTheirData() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy/analytics")
        device.waitFor("2555")
        device.link("/servers/$cozy/leaderboards")
        device.waitFor("Level 30")
        tap("Coins")
        device.waitFor("1,200")
        device.link("/servers/$cozy/audit")
        device.waitFor("11 changes · page 1")
        see("Older")
        tap("Older")
        device.waitFor("10 → 11")
        device.link("/servers/$cozy/health")
        device.waitFor("Can't post in #mod-log")
        compose.onAllNodes(hasText("Open its settings") and hasClickAction())[0].performClick()
        device.waitFor("Automod on")
    }

    /** Member search; a member: a note added and deleted, a warning refused without a reason, then given. */
    @Test fun memberIsFoundNotedAndWarned() {
        val device = Device(compose).launch().signIn()
        device.link("/servers/$cozy/members")
        device.waitFor("People with recent cases")
        compose.onNode(hasSetTextAction()).performTextInput("ki")
        compose.onNode(hasSetTextAction()).performImeAction()
        device.waitFor("Results for “ki”")
        tap("Kit")
        device.waitFor("@kit")
        see("Second timeout would be a ban.")
        see("Add a staff note")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Calmer this week")
        see("Add note")
        tap("Add note")
        device.done("Note added.")
        see("Calmer this week")
        compose.onAllNodes(hasText("✕") and hasClickAction())[0].performClick()
        tap("Delete")
        device.done("Note deleted.")
        assertTrue(compose.onAllNodes(hasText("Second timeout would be a ban.")).fetchSemanticsNodes().isEmpty())
        see("Moderate")
        // A refused action shows the server's error and leaves the screen working.
        tap("Warn")
        tap("Confirm")
        device.done("Reason can’t be blank.")
        tap("Warn")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Spam")
        tap("Confirm")
        device.done("Done: warn Kit.")
        see("Warning · Spam")
    }
}
