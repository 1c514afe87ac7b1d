/*
 * Drives the Account tab and the app-update prompt through Compose under Robolectric, with
 * StubServer started and reset before every test. Most tests launch, sign in, open the tab with
 * account() and then scroll its single scrollable list to the text they expect. The update tests
 * set StubServer's offered update before launch, because the check runs as the app starts. One
 * test compares the APK the app wrote to its cache with the size and SHA-256 that StubServer
 * holds. Another keeps a StubServer.read block open on a second thread so the prompt can be closed
 * while the download is held.
 */
package link.vantry.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import link.vantry.stub.FakeAndroidKeyStore
import link.vantry.stub.StubServer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Account tab; the update prompt. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val compose = mainThreadComposeRule()

    /**
     * Runs before each test, so every test begins from StubServer.reset() and not from state that
     * an earlier test changed.
     */
    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * Taps the clickable "Account" node, then waits for "Staff account" as the sign that the tab
     * has loaded; it returns the same device so calls can chain.
     */
    private fun Device.account(): Device {
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        waitFor("Staff account")
        return this
    }

    /**
     * onNode needs exactly one scrollable node on screen, and the substring match lets a label
     * such as "3.6.0 · up to date" match inside longer text.
     */
    private fun scrollTo(text: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    /**
     * Each scrollTo fails the test if its text never turns up in the list, so every check here is
     * an assertion.
     */
    @Test fun accountShowsProfilePremiumTwoStepStaffAndVersion() {
        val device = Device(compose).launch().signIn().account()
        device.waitFor("Robin")
        scrollTo("Your Premium")
        scrollTo("Passkey")
        scrollTo("Open staff console")
        scrollTo("3.6.0 · up to date")
    }

    @Test fun aTimeShowsAsMinutesAgo() {
        Device(compose).launch().signIn().account()
        compose.onNode(hasText("Security") and hasClickAction()).performClick()
        // The session this sign-in made was last seen moments ago.
        val seen = SemanticsMatcher("seen x minutes ago") { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("seen \\d+ minutes? ago").containsMatchIn(it.text) }
        }
        // The scroll is retried for up to 20 s because the session row may load after the tab, and
        // runCatching turns a failed scroll into false. The regex takes any count and either
        // plural form, such as "seen 1 minute ago" or "seen 3 minutes ago".
        compose.waitUntil(20_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(seen) }.isSuccess }
    }

    @Test fun noUpdateIsOfferedWhenTheNewestReleaseIsTheVersionSent() {
        StubServer.offerUpdate(true)
        // The app sends versionCode 15; the newest release held is 15 too.
        StubServer.read { it.update = it.update.copy(latest = it.update.latest!!.copy(versionCode = 15)) }
        Device(compose).launch().signIn().account()
        // With equal version codes, the version row reads as up to date and offers nothing.
        scrollTo("3.6.0 · up to date")
    }

    /**
     * The update is offered before anyone signs in, so the prompt shows over the sign-in screen
     * and "Sign in" must still be present.
     */
    @Test fun anOfferedUpdateIsPromptedOnAFirstLaunch() {
        StubServer.offerUpdate(true)
        val device = Device(compose).launch()
        device.waitFor("3.7.0 is here")
        device.waitFor("Sign in")
    }

    /** A launch with a sign-in kept from before and an update offered: the check runs as the app starts. */
    private fun launchWithAnUpdate(): Device {
        StubServer.offerUpdate(true)
        // The fake key store is installed before TokenStore saves the issued token, so the app
        // starts already signed in.
        FakeAndroidKeyStore.install()
        TokenStore(ApplicationProvider.getApplicationContext()).save(StubServer.issueToken())
        return Device(compose).launch().also { it.waitFor("Vantry 3.7.0 is here") }
    }

    @Test fun offeredUpdateIsPromptedDownloadedCheckedAndHandedToTheInstaller() {
        val device = launchWithAnUpdate()
        compose.onNode(hasText("Update now") and hasClickAction()).performClick()
        val app = shadowOf(device.activity.application)
        // peekNextStartedActivity only looks, so the wait can poll; nextStartedActivity on the
        // next line takes the intent off the queue.
        compose.waitUntil(20_000) { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val intent = app.nextStartedActivity
        // This is the standard MIME type for an APK, which marks the intent as meant for the
        // package installer.
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The file handed over is the one the stand-in serves, whole.
        val apk = File(device.activity.cacheDir, "updates/update-16.apk").readBytes()
        val latest = StubServer.read { it.update.latest!! }
        // The file length is an Int, so it is widened to match the Long size that StubServer
        // holds.
        assertEquals(latest.size, apk.size.toLong())
        // Each byte is formatted as two lowercase hex digits (for example 0x0a gives "0a"), so
        // StubServer's sha256 has to be in the same lowercase hex form to compare equal.
        assertEquals(latest.sha256, MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
    }

    @Test fun closingThePromptMidDownloadLeavesTheCardReadyToTryAgain() {
        val device = launchWithAnUpdate()
        // The stand-in holds the download while the prompt is closed.
        val held = CountDownLatch(1)
        // The first latch signals that the read block is open; the second one lets the test end
        // it.
        val release = CountDownLatch(1)
        thread { StubServer.read { held.countDown(); release.await() } }
        // Waits until the block is really open, so the tap below starts a download that is already
        // held.
        held.await()
        compose.onNode(hasText("Update now") and hasClickAction()).performClick()
        // The back press dismisses the newest dialog, which is the update prompt, while the
        // download is still held.
        ShadowDialog.getLatestDialog().onBackPressed()
        // The held read is freed only after the prompt is closed.
        release.countDown()
        device.account()
        scrollTo("UPDATE READY")
        device.waitFor("Update now")
    }
}
