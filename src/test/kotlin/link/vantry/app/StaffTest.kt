/*
 * Opens the staff home by App Link after signing in, then visits System, Security and Hosting in
 * turn, each from the home page. Back-press returns home between sections. On Security, a kind
 * filter is applied and the test waits until rows of other kinds are gone.
 */
package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import link.vantry.stub.StubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staff home lists its sections; system, security (filtered by kind) and hosting load from their calls. */
@RunWith(RobolectricTestRunner::class)
class StaffTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Test fun staffPagesLoadAndSecurityFiltersByKind() {
        StubServer.start()
        StubServer.reset()
        val device = Device(compose).launch().signIn()
        device.open(Uri.parse("${System.getProperty("vantry.api")}/staff"))
        device.waitFor("Sign-ins and blocks")
        compose.onNode(hasText("System") and hasClickAction()).performClick()
        device.waitFor("Bot")
        // Back goes through the activity's dispatcher, the same path as the system back button.
        device.activity.onBackPressedDispatcher.onBackPressed()
        device.waitFor("Sign-ins and blocks")
        compose.onNode(hasText("Security") and hasClickAction()).performClick()
        device.waitFor("Blocked sign-in")
        // "hostile 4" is the filter for that kind, with its count in the label.
        compose.onNode(hasText("hostile 4")).performClick()
        // Only the hostile kind is left once the filtered list has loaded.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Blocked sign-in")).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("Signed in")).fetchSemanticsNodes().isEmpty()
        }
        device.activity.onBackPressedDispatcher.onBackPressed()
        // This text only shows on staff home, so waiting for it confirms that back returned there.
        device.waitFor("Nodes and support")
        compose.onNode(hasText("Hosting") and hasClickAction()).performClick()
        device.waitFor("Frankfurt")
    }
}
