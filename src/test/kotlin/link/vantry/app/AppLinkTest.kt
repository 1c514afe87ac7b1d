/*
 * Checks App Links. Two tests open URLs on the host named by the vantry.api system property in a
 * signed-in app and wait for text that StubServer serves. The third calls routeFor directly and
 * checks the route string it gives for each path, or null where it has none.
 */
package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import link.vantry.app.ui.routeFor
import link.vantry.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An App Link on the API's host opens its native route with the server's data. */
@RunWith(RobolectricTestRunner::class)
class AppLinkTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Test fun linkToAServerOpensItsOverview() {
        StubServer.start()
        StubServer.reset()
        val device = Device(compose).launch().signIn()
        // The base comes from the vantry.api property, so the link is on the API's host, as an App
        // Link would be.
        device.open(Uri.parse("${System.getProperty("vantry.api")}/servers/803417296650420224"))
        device.waitFor("1284 members")
    }

    /** A link with no native route opens the web page screen, whose form posts and shows the reply. */
    @Test fun linkWithNoRouteOpensTheWebPageAndItsFormPosts() {
        StubServer.start()
        StubServer.reset()
        val device = Device(compose).launch().signIn()
        device.open(Uri.parse("${System.getProperty("vantry.api")}/settings/profile"))
        device.waitFor("Your profile")
        // Save may be below the fold, so the list is scrolled to it before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Save"))
        compose.onNode(hasText("Save") and hasClickAction()).performClick()
        // The reply page echoes what the form posted, including the time-zone field.
        device.waitFor("You sent")
        device.waitFor("Europe/London")
    }

    @Test fun routeForMapsPathsAndLeavesTheRestToTheWebScreen() {
        // The host here differs from the API's, so these checks bear on the path alone.
        fun route(path: String) = routeFor(Uri.parse("https://app.example$path"))
        assertEquals("ticket/42/7", route("/servers/42/tickets/7"))
        assertEquals("srv/42/audit", route("/servers/42/audit"))
        // A free-server path maps to its route, while the "/host/s/" path with an upper-case id
        // gets null, as does a non-numeric server id.
        assertEquals("hostserver/abcdefghijkl", route("/host/free/abcdefghijkl"))
        assertNull(route("/host/s/ABCDEFGHIJKL"))
        assertNull(route("/servers/abc"))
    }
}
