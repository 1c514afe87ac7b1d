package link.vantry.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.test.StandardTestDispatcher
import link.vantry.stub.FakeAndroidKeyStore
import link.vantry.stub.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The effect context of every compose rule of the start and the tests. A coroutine of
 * rememberCoroutineScope or LaunchedEffect that resumes after a network call is dispatched to the
 * rule's clock, which runs it on the main thread (see [mainThreadComposeRule]), as on a device;
 * the rule's default (unconfined) would run it on the network thread.
 */
fun mainThreadEffects(): CoroutineContext = StandardTestDispatcher()

/**
 * The compose rule of the start and the tests, with [mainThreadEffects]: what it holds for the main
 * thread runs each time the main looper goes idle, as a device's main looper runs what is posted
 * to it.
 */
@OptIn(ExperimentalTestApi::class)
fun mainThreadComposeRule(): ComposeTestRule = createEmptyComposeRule(mainThreadEffects()).let { rule ->
    object : ComposeTestRule by rule {
        override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
            override fun evaluate() {
                Looper.getMainLooper().queue.addIdleHandler { rule.mainClock.advanceTimeBy(0); true }
                base.evaluate()
            }
        }, description)
    }
}

/**
 * The device's part, for the start and the tests, and no more: the key store, the launch of
 * MainActivity under Robolectric, the browser that follows the sign-in tab to the stand-in's
 * login, and the system that hands links to the app.
 */
class Device(private val compose: ComposeTestRule) {
    private lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /** Starts the stand-in server and launches the app as the launcher would. */
    fun launch(): Device {
        FakeAndroidKeyStore.install()
        StubServer.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return this
    }

    /** Taps Sign in and, as the browser, opens the tab's URL; returns the redirect the login answers with. */
    fun login(): Uri {
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        val tab = shadowOf(activity).nextStartedActivity ?: error("Sign in opened no tab")
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val location = http.newCall(Request.Builder().url(tab.data.toString()).build()).execute().use { it.header("Location") }
        return Uri.parse(location ?: error("The login answered no redirect"))
    }

    /** Signs in through the stand-in's login and waits for the signed-in shell. */
    fun signIn(): Device {
        open(login())
        waitFor("Home")
        return this
    }

    /** Hands [uri] to the running app, as the system does with a link or the sign-in redirect. */
    fun open(uri: Uri) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, uri))
    }

    /** Waits until some text on the screen contains [text]. */
    fun waitFor(text: String, timeout: Long = 20_000) = compose.waitUntil(timeout) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The text on the screen, top to bottom, one line per piece. */
    fun screenText(): String {
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { lines += it.text }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return lines.joinToString("\n")
    }

    /** Saves a PNG of the activity's window. */
    fun screenshot(file: File) {
        compose.waitForIdle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
