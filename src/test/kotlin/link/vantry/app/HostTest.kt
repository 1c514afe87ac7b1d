/*
 * Tests the Hosting tab and its screens against StubServer, which is reset before each test. Most
 * tests reach a screen through open(), which launches, signs in and follows an App Link on the API
 * host, and some first change StubServer's state to set up a case. Screens that poll or show
 * snackbars are moved on with the compose main clock. Results are checked on screen and again in
 * StubServer's state.
 */
package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import link.vantry.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Hosting tab, a hosted server, credits with the rewarded video, a new server, monitors. */
@RunWith(RobolectricTestRunner::class)
class HostTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * Substring matching is the default, so short labels match longer text; "4 GB" passes false so
     * that it matches only the exact option.
     */
    private fun tap(text: String, substring: Boolean = true) =
        compose.onNode(hasText(text, substring = substring) and hasClickAction()).performClick()
    /**
     * Only lazy lists have a scroll-to-index action, so this targets the screen's list even when
     * other scrollable nodes exist.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))
    private fun open(path: String) = Device(compose).launch().signIn().also {
        it.open(Uri.parse("${System.getProperty("vantry.api")}$path"))
    }

    @Test fun hostingTabShowsBalanceAndServersAndOpensOne() {
        val device = Device(compose).launch().signIn()
        tap("Hosting")
        device.waitFor("42.50")
        scrollTo("Alex's Creative")
        scrollTo("Cozy SMP")
        tap("Cozy SMP")
        device.waitFor("RESTART")
    }

    @Test fun acceptingAnOfferOpensTheServerItGave() {
        val device = Device(compose).launch().signIn()
        tap("Hosting")
        device.waitFor("42.50")
        scrollTo("offered to you")
        tap("offered to you")
        device.waitFor("Sam's Survival")
        tap("Accept")
        device.waitFor("RESTART")
        device.waitFor("Sam's Survival")
        // Once accepted, the offered server's uuid is among the host's servers in StubServer.
        assertTrue(StubServer.read { st -> st.host.servers.any { it.card.uuid == "o1f2e3r4t5yz" } })
    }

    @Test fun serverConsoleTakesACommandAndPowerStopsIt() {
        val device = open("/host/s/k3v9q2m7x1ab")
        device.waitFor("eu1.play.example")
        scrollTo("Players online: 2")
        scrollTo("Who's on")
        compose.onNode(hasSetTextAction()).performTextInput("say hi")
        tap("Send")
        // The console polls every 2 s of the compose clock, so the clock moves on until the line shows;
        // the snackbar holds the next tap for 4 s.
        compose.waitUntil(20_000) {
            // Each check moves the clock 1 s, so a 2 s console poll runs every second check until
            // the line shows.
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodes(hasText("Ran: say hi", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // 4.5 s is past the 4 s snackbar, so the next tap is not ignored.
        compose.mainClock.advanceTimeBy(4_500)
        scrollTo("RESTART")
        // A tap while the last action's snackbar still shows is ignored, so STOP is tapped until the
        // server has stopped.
        compose.waitUntil(20_000) {
            // Each loop reads the server state, taps STOP only while it is not yet "offline", then
            // moves the clock 1 s; the loop ends once the state reads offline.
            val stopped = StubServer.read { it.hosted("k3v9q2m7x1ab").card.state } == "offline"
            if (!stopped) { tap("STOP"); compose.mainClock.advanceTimeBy(1_000) }
            stopped
        }
        assertEquals("offline", StubServer.read { it.hosted("k3v9q2m7x1ab").card.state })
    }

    @Test fun freeServerRenews() {
        val device = open("/host/free/f7p2n8c4z6de")
        device.waitFor("Time left: 5h")
        tap("Renew for 12 h")
        device.waitFor("Renewed for 12 hours.")
        // After a renewal, StubServer reports that this free server can no longer renew.
        assertFalse(StubServer.read { it.hosted("f7p2n8c4z6de").free!!.canRenew })
    }

    @Test fun staffGivesAReasonToOpenTheConsole() {
        // The access is set before launch, so the server screen asks staff for a reason before
        // opening the console.
        StubServer.read { it.hosted("s9h4r2d5w8gh").access = HostAccess(staff = true, needReason = true) }
        val device = open("/host/s/s9h4r2d5w8gh")
        device.waitFor("eu1.play.example")
        scrollTo("Open console and files")
        compose.onNode(hasSetTextAction()).performTextInput("Ticket 42: world won't load")
        tap("Open console and files")
        device.waitFor("Access granted and logged.")
        assertTrue(StubServer.read { it.hosted("s9h4r2d5w8gh").access.console })
    }

    @Test fun watchingAVideoRaisesTheBalance() {
        // Points vantry.ads.verify at the API host's /ads/verify path before the app launches.
        System.setProperty("vantry.ads.verify", "${System.getProperty("vantry.api")}/ads/verify")
        val device = open("/host/credits")
        device.waitFor("BALANCE")
        scrollTo("▶  Watch a video")
        tap("▶  Watch a video")
        device.waitFor("Thanks!")
        // The button is back for the next video while the thank-you shows.
        device.waitFor("▶  Watch a video")
        // The thank-you shows for 4 s, then the screen waits 4 s more before it reloads.
        compose.mainClock.advanceTimeBy(9_000)
        scrollTo("BALANCE")
        // 42.50 before and 43.00 after is a rise of 0.50; StubServer counts 2 rewards for today.
        device.waitFor("43.00")
        assertEquals(2, StubServer.read { it.host.rewards.today })
    }

    @Test fun newServerIsCreatedAndOpens() {
        val device = open("/host/new")
        device.waitFor("Location")
        compose.onNode(hasSetTextAction()).performTextInput("Bot box")
        scrollTo("Node.js")
        tap("Node.js")
        scrollTo("4 GB")
        tap("4 GB", substring = false)
        scrollTo("Create server")
        tap("Create server")
        device.waitFor("RESTART")
        // The new server is the last one in StubServer's list, with the name and type that were
        // picked.
        val made = StubServer.read { st -> st.host.servers.last().card }
        assertEquals("Bot box" to "Node.js", made.name to made.typeName)
    }

    @Test fun monitorsAddPauseAndDelete() {
        val device = open("/host/monitors")
        device.waitFor("Add a monitor")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Shop")
        compose.onNode(hasSetTextAction() and hasText("https://…")).performTextInput("https://shop.example")
        tap("Add monitor")
        device.waitFor("Monitor added")
        fun firstTap(text: String) {
            // Each tap first moves the clock 4.5 s, past the last snackbar, so the click is not
            // ignored; [0] picks the first monitor's button.
            compose.mainClock.advanceTimeBy(4_500)
            scrollTo(text)
            compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()
        }
        firstTap("Pause")
        device.waitFor("Monitor paused.")
        assertFalse(StubServer.read { st -> st.host.monitors.monitors.first().enabled })
        firstTap("Delete")
        device.waitFor("Monitor deleted.")
        // Pausing hit the first monitor and deleting removed it, leaving "SMP port" and the new
        // "Shop" in order.
        assertEquals(listOf("SMP port", "Shop"), StubServer.read { st -> st.host.monitors.monitors.map { it.name } })
    }

    @Test fun aRefusedActionShowsTheServersErrorAndChangesNothing() {
        val device = open("/host/monitors")
        device.waitFor("Add a monitor")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Shop")
        compose.onNode(hasSetTextAction() and hasText("https://…")).performTextInput("shop")
        tap("Add monitor")
        device.waitFor("Target must be an http(s) address.")
        // The refused add leaves StubServer's monitor count at 2.
        assertEquals(2, StubServer.read { st -> st.host.monitors.monitors.size })
    }
}
