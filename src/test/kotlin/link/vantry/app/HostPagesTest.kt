package link.vantry.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.MutableStateFlow
import link.vantry.stub.StubServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J13-J17: a hosted server's files, file editor, backups, settings and "more" pages, opened in the
 * signed-in app by their graph routes (the server screen that links to them is another area's).
 */
@RunWith(RobolectricTestRunner::class)
class HostPagesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val uuid = "k3v9q2m7x1ab"

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    /** Opens [route] in the app's graph, as an App Link to it would. */
    @Suppress("UNCHECKED_CAST")
    private fun Device.go(route: String): Device {
        val f = MainActivity::class.java.getDeclaredField("pendingRoute").apply { isAccessible = true }
        (f.get(activity) as MutableStateFlow<String?>).value = route
        return this
    }

    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    @Test fun filesListOpenFolderCreateRenameDelete() {
        val device = Device(compose).launch().signIn().go("hostfiles/$uuid")
        device.waitFor("eula.txt")
        tap("plugins")
        device.waitFor("EssentialsX")
        tap("New folder")
        compose.onNode(hasSetTextAction()).performTextInput("maps")
        tap("OK")
        device.waitFor("maps")
        compose.onAllNodes(hasText("⋯") and hasClickAction())[1].performClick()
        tap("Rename")
        compose.onNode(hasSetTextAction()).performTextReplacement("worlds")
        tap("OK")
        device.waitFor("worlds")
        compose.onAllNodes(hasText("⋯") and hasClickAction())[1].performClick()
        tap("Delete")
        tap("Delete")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("worlds")).fetchSemanticsNodes().isEmpty() }
        device.waitFor("EssentialsX")
    }

    @Test fun fileEditorOpensEditsAndSaves() {
        val device = Device(compose).launch().signIn().go("hostfiles/$uuid")
        device.waitFor("eula.txt")
        tap("eula.txt")
        device.waitFor("eula=true")
        compose.onNode(hasSetTextAction()).performTextReplacement("eula=false\n")
        tap("Save")
        device.waitFor("Saved.")
        compose.onNode(hasContentDescription("Back")).performClick()
        device.waitFor("eula.txt")
        tap("eula.txt")
        device.waitFor("eula=false")
    }
}
