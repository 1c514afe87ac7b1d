/*
 * Tests the protect screen by composing it in a bare Robolectric activity against the stub server,
 * then driving password change and removal, passkey removal, and 2-step code setup, renewal and
 * turn-off. Each step is checked in the server's own state through StubServer.read as well as on
 * screen. The setup order matters: the server is reset, the key store provider is installed and a
 * freshly issued token is saved before the screen is composed. Only then can the screen's first
 * load succeed. Gated actions go through one shared ConfirmGate, whose dialog ConfirmHost draws
 * beside the screen.
 */
package link.vantry.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import link.vantry.app.ui.ConfirmGate
import link.vantry.app.ui.ConfirmHost
import link.vantry.app.ui.Env
import link.vantry.app.ui.LocalConfirm
import link.vantry.app.ui.LocalEnv
import link.vantry.app.ui.ProtectScreen
import link.vantry.stub.FakeAndroidKeyStore
import link.vantry.stub.StubServer
import link.vantry.stub.Totp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The protect screen. Its route (me/protect) is AppPageRoute's, another area's, so the screen
 * is composed here in a bare activity under a signed-in Env with the app's confirm gate and dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ProtectTest {
    @get:Rule val compose = mainThreadComposeRule()

    @Before fun open() {
        StubServer.start()
        StubServer.reset()
        FakeAndroidKeyStore.install()
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The token comes from the stub server, so the Api built below on another TokenStore
        // instance reads a token the server knows.
        TokenStore(ctx).save(StubServer.issueToken())
        // The same gate is both provided as LocalConfirm and shown by ConfirmHost, so a gated call
        // made by the screen raises the dialog composed here.
        val gate = ConfirmGate()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The two empty lambdas make those Env callbacks do nothing in this test.
            CompositionLocalProvider(LocalEnv provides Env(Api(TokenStore(ctx)), TokenStore(ctx), {}, {}), LocalConfirm provides gate) {
                ProtectScreen {}
                ConfirmHost(gate)
            }
        }
        // Every test starts only after the first load has put the password section on screen.
        waitFor("Vantry password")
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode expects exactly one scrollable node, so this fails if the screen ever holds two
     * scrolling containers.
     */
    private fun scrollTo(text: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    private fun tap(text: String) {
        scrollTo(text)
        // The text must match in full and belong to a clickable node, so a heading or message that
        // only contains the words is not picked.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /**
     * Limiting the match to dialog descendants picks the dialog's button over a screen button with
     * the same label, as with "Remove".
     */
    private fun tapInDialog(text: String) =
        compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    private fun type(label: String, text: String) {
        scrollTo(label)
        // hasText also matches a field's label, which is how the field is found without a test
        // tag.
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    /** Waits until an action's message is gone (taps are ignored while one shows, and it covers the list's foot). */
    private fun settle(message: String) {
        waitFor(message)
        // This waits for an exact match, while waitFor above matched a substring.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun passwordChangeThenRemoveThroughTheConfirmGateAndAPasskeyRemoved() {
        type("New password", "a long new password")
        type("Confirm it", "a long new password")
        tap("Change password")
        settle("Password changed.")
        // StubServer.read checks the server's state, not just the screen's message.
        assertEquals("a long new password", StubServer.read { it.password })
        tap("Remove")
        // The first tap only opens the screen's own confirmation, and its "Remove" runs the
        // request.
        tapInDialog("Remove")
        waitFor("Enter your Vantry password")
        // The gate asks for the password that was just set, and the removal then runs again.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("a long new password")
        tapInDialog("Confirm")
        settle("Password removed.")
        assertEquals(null, StubServer.read { it.password })
        scrollTo("Pixel 8")
        // The passkey's remove control is an icon found by its content description, which must be
        // unique when this runs.
        compose.onNode(hasContentDescription("Remove")).performClick()
        tapInDialog("Remove")
        // No message is awaited here, so the test polls the server until the passkey list is
        // empty.
        compose.waitUntil(10_000) { StubServer.read { it.passkeys.isEmpty() } }
    }

    @Test fun twoStepOnWithQrAndCodeThenNewRecoveryCodesThenOff() {
        tap("Set up 2-step codes")
        waitFor("Or scan this from another device:")
        settle("Scan the code with your authenticator app, then enter a code from it.")
        // pendingTotp is set once setup starts, and !! fails the test at once if it is not.
        val secret = StubServer.read { it.pendingTotp!! }
        // The code is computed from the pending secret, as an authenticator app would compute it.
        type("6-digit code", Totp.code(secret))
        tap("Turn on")
        waitFor("2-step codes are on")
        val first = StubServer.read { it.recovery }
        // Turning on hands out 10 recovery codes.
        assertEquals(10, first.size)
        tapInDialog("Done")
        tap("Use a recovery code")
        waitFor("Make new recovery codes?")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(Totp.code(secret))
        tapInDialog("Make new codes")
        waitFor("New recovery codes")
        tapInDialog("Done")
        // The new set must be non-empty and differ from the first 10, which shows the codes were
        // replaced and not just shown again.
        compose.waitUntil(10_000) { StubServer.read { it.recovery.isNotEmpty() && it.recovery != first } }
        tap("Turn off")
        waitFor("Turn off 2-step codes?")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(Totp.code(secret))
        tapInDialog("Turn off")
        // Turning off is gated: the confirm dialog asks for a code from the app, then it runs again.
        waitFor("Enter the 6-digit code")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(Totp.code(secret))
        tapInDialog("Confirm")
        // Success is judged by the server dropping the secret to null once the gated call has run
        // again.
        compose.waitUntil(10_000) { StubServer.read { it.totpSecret == null } }
    }
}
