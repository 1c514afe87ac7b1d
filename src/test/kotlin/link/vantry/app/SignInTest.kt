/*
 * Tests the sign-in flow on a fresh device. The app must open at the sign-in page. Then
 * device.login returns the redirect, and opening it completes the PKCE login and stores a token. A
 * redirect carrying a state the app never issued must be refused with no token stored. Signing out
 * must remove the token on the server and return to sign-in.
 */
package link.vantry.app

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import link.vantry.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts at Sign in, signs in through the PKCE login, refuses a foreign redirect, and signs out. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    @Test fun startsAtSignIn() {
        val device = Device(compose).launch()
        device.waitFor("Your Discord servers and your hosting")
        assertTrue(compose.onAllNodes(hasText("Sign in") and hasClickAction()).fetchSemanticsNodes().isNotEmpty())
    }

    @Test fun loginEndsSignedInWithAToken() {
        val device = Device(compose).launch()
        // The redirect is not opened yet, so the test can check it or tamper with it first.
        val redirect = device.login()
        assertEquals("vantry", redirect.scheme)
        device.open(redirect)
        device.waitFor("Home")
        assertNotNull(TokenStore(device.activity).token)
    }

    @Test fun redirectWithAStateNotIssuedShowsTheErrorAndStaysSignedOut() {
        val device = Device(compose).launch()
        val redirect = device.login()
        // The real code is kept and only the state is replaced, so the refusal can only come from
        // the state check.
        device.open(Uri.parse("vantry://auth?code=${redirect.getQueryParameter("code")}&state=forged"))
        device.waitFor("didn’t come from this app")
        // Nothing is saved after the refusal.
        assertNull(TokenStore(device.activity).token)
    }

    @Test fun signOutCallsLogoutAndReturnsToSignIn() {
        val device = Device(compose).launch().signIn()
        val token = TokenStore(device.activity).token!!
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        device.waitFor("Security")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Sign out"))
        // This first tap only opens a confirmation, which adds a second "Sign out" button.
        compose.onNode(hasText("Sign out") and hasClickAction()).performClick()
        // Index 1 is taken to be the confirmation's button, the second match in semantics order.
        compose.onAllNodes(hasText("Sign out") and hasClickAction())[1].performClick()
        device.waitFor("Your Discord servers and your hosting")
        // The token being gone from the server's map shows that logout was called, not just a
        // local sign-out.
        assertFalse(StubServer.state.tokens.containsKey(token))
    }
}
