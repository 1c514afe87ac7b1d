package link.vantry.app

import android.net.Uri
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): launches MainActivity against the stand-in server, signs in through its
 * login, opens the App Link given as -Dvantry.link (if any), prints the screen's text and saves
 * target/screen.png. Runs only when asked for: mvn test -Dtest=Start -Dvantry.link=…
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @get:Rule val compose = mainThreadComposeRule()

    @Test fun start() {
        // As the tests do: the ad stand-in sends a watched video's verification to the stand-in server.
        System.setProperty("vantry.ads.verify", "${System.getProperty("vantry.api")}/ads/verify")
        val device = Device(compose).launch().signIn()
        System.getProperty("vantry.link").orEmpty().takeIf { it.isNotBlank() }?.let { device.open(Uri.parse(it)) }
        // The screen it lands on has loaded once it shows text and keeps the same text for a
        // second (20 s at most).
        var text = ""
        var same = 0
        val end = System.currentTimeMillis() + 20_000
        while (same < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(250)
            val now = device.screenText()
            same = if (now.isNotBlank() && now == text) same + 1 else 0
            text = now
        }
        device.screenshot(File("target/screen.png"))
        println("\n===== screen =====\n$text\n===== saved target/screen.png =====\n")
    }
}
