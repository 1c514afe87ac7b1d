package link.vantry.app

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import link.vantry.app.ui.BuyCreditsScreen
import link.vantry.app.ui.ConfirmGate
import link.vantry.app.ui.ConfirmHost
import link.vantry.app.ui.Env
import link.vantry.app.ui.LocalConfirm
import link.vantry.app.ui.LocalEnv
import link.vantry.app.ui.OffersScreen
import link.vantry.stub.FakeAndroidKeyStore
import link.vantry.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Offers and buying credits. Their routes (offers, buycredits) are reached from the
 * Hosting tab and Credits, which are not in the build yet, so the screens are composed here under
 * a signed-in Env, with the confirm dialog the app root puts beside them.
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @OptIn(ExperimentalTestApi::class)
    val compose = createComposeRule(mainThreadEffects())

    /** The rule's host activity, which the app's manifest doesn't declare, is made known first. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Before fun signIn() {
        StubServer.start()
        StubServer.reset()
        FakeAndroidKeyStore.install()
        TokenStore(ApplicationProvider.getApplicationContext()).save(StubServer.issueToken())
    }

    private fun show(screen: @Composable () -> Unit) {
        val store = TokenStore(ApplicationProvider.getApplicationContext())
        val gate = ConfirmGate()
        compose.setContent {
            CompositionLocalProvider(LocalEnv provides Env(Api(store), store, {}, {}), LocalConfirm provides gate) {
                screen()
                ConfirmHost(gate)
            }
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Accepting an offer makes the server yours and opens it; the offer is gone. */
    @Test fun acceptAnOffer() {
        var opened: String? = null
        show { OffersScreen({}) { opened = it } }
        waitFor("Sam's Survival")
        compose.onNode(hasText("Accept") and hasClickAction()).performClick()
        compose.waitUntil(20_000) { opened != null }
        assertEquals("o1f2e3r4t5yz", opened)
        waitFor("Nothing here yet.")
    }

    /** A pack goes to checkout after the password confirm; the payment stand-in answers unpaid. */
    @Test fun buyAPackUnpaid() {
        show { BuyCreditsScreen {} }
        waitFor("£11.00")
        compose.onAllNodes(hasText("Buy") and hasClickAction())[1].performClick()
        confirmWithPassword()
        waitFor("Cancelled. Nothing was charged.")
    }

    private fun confirmWithPassword() {
        waitFor("Enter your Vantry password")
        compose.onNode(hasSetTextAction()).performTextInput("correct horse battery")
        compose.onNode(hasText("Confirm") and hasClickAction()).performClick()
    }
}
