package link.vantry.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import link.vantry.stub.StubServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J22: the Account tab. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    private fun Device.account(): Device {
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        waitFor("Staff account")
        return this
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    @Test fun accountShowsProfilePremiumTwoStepStaffAndVersion() {
        val device = Device(compose).launch().signIn().account()
        device.waitFor("Robin")
        scrollTo("Your Premium")
        scrollTo("Passkey")
        scrollTo("Open staff console")
        scrollTo("3.6.0 · up to date")
    }
}
