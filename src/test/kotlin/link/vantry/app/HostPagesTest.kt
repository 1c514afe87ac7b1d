/*
 * Tests the hosted server's files, file editor, backups, settings and "more" screens. Each one
 * jumps straight to a route by writing it into MainActivity's private pendingRoute flow, then taps
 * controls by their text and waits for the messages that follow. Every test starts from
 * StubServer.reset() and signs in before going to a route built from one uuid. done() waits for a
 * message to appear and then to leave, so that the next tap counts. A few checks read StubServer's
 * state directly instead of the screen.
 */
package link.vantry.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.MutableStateFlow
import link.vantry.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A hosted server's files, file editor, backups, settings and "more" pages, opened in the
 * signed-in app by their graph routes (the server screen that links to them is another area's).
 */
@RunWith(RobolectricTestRunner::class)
class HostPagesTest {
    @get:Rule val compose = mainThreadComposeRule()
    private val uuid = "k3v9q2m7x1ab"

    @Before fun seed() {
        StubServer.start()
        StubServer.reset()
    }

    /** Opens [route] in the app's graph, as an App Link to it would. */
    @Suppress("UNCHECKED_CAST")
    private fun Device.go(route: String): Device {
        // pendingRoute is private, so reflection with isAccessible is needed. The cast to
        // MutableStateFlow is unchecked, hence the suppression. The activity is expected to
        // navigate when the flow takes the new route.
        val f = MainActivity::class.java.getDeclaredField("pendingRoute").apply { isAccessible = true }
        (f.get(activity) as MutableStateFlow<String?>).value = route
        return this
    }

    /**
     * onNode fails unless exactly one clickable node has exactly this text.
     */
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
        // Index 1 picks the second row's "⋯" menu, which the test expects to belong to the new
        // folder.
        compose.onAllNodes(hasText("⋯") and hasClickAction())[1].performClick()
        tap("Rename")
        // performTextReplacement swaps the field's whole text, so "maps" becomes "worlds" and is
        // not appended to.
        compose.onNode(hasSetTextAction()).performTextReplacement("worlds")
        tap("OK")
        device.waitFor("worlds")
        compose.onAllNodes(hasText("⋯") and hasClickAction())[1].performClick()
        // The first tap picks Delete in the menu and the second confirms it; each tap needs a
        // single match, so the menu item must be gone before the confirm button is looked up.
        tap("Delete")
        tap("Delete")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("worlds")).fetchSemanticsNodes().isEmpty() }
        device.waitFor("EssentialsX")
        // Back from a file's editor, the list is at the folder it left.
        tap("EssentialsX")
        device.waitFor("config.yml")
        tap("config.yml")
        device.waitFor("ops-name-color")
        compose.onNode(hasContentDescription("Back")).performClick()
        // A clickable "config.yml" row means the list came back at EssentialsX and not at the
        // root.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("config.yml") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aRefusedFileOpShowsTheNodesReason() {
        val device = Device(compose).launch().signIn().go("hostfiles/$uuid")
        device.waitFor("eula.txt")
        tap("New folder")
        compose.onNode(hasSetTextAction()).performTextInput("plugins")
        tap("OK")
        // "plugins" already exists at the root, so the create is refused and the node's message is
        // shown as sent.
        device.waitFor("/plugins already exists")
    }

    @Test fun fileEditorOpensEditsAndSaves() {
        val device = Device(compose).launch().signIn().go("hostfiles/$uuid")
        device.waitFor("eula.txt")
        tap("eula.txt")
        device.waitFor("eula=true")
        // The whole file is replaced; reopening it after Back shows "eula=false" only if the save
        // reached StubServer.
        compose.onNode(hasSetTextAction()).performTextReplacement("eula=false\n")
        tap("Save")
        device.waitFor("Saved.")
        compose.onNode(hasContentDescription("Back")).performClick()
        device.waitFor("eula.txt")
        tap("eula.txt")
        device.waitFor("eula=false")
    }

    /** Waits for an action's message, then for it to go, when the screen takes taps again. */
    private fun Device.done(message: String) {
        waitFor(message)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Limits a match to nodes inside a dialog, for labels such as "Restore" or "Delete" that are
     * both the row's button and the dialog's confirm.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    @Test fun backupsListMakeRestoreDelete() {
        val device = Device(compose).launch().signIn().go("hostbackups/$uuid")
        device.waitFor("1 of 3")
        compose.onNode(hasSetTextAction()).performTextInput("Before mods")
        tap("Back up now")
        device.done("Backup made.")
        // Making one backup moves the count from "1 of 3" to "2 of 3".
        device.waitFor("2 of 3")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Before 1.21.4"))
        // performScrollTo brings the first Restore into view, since a click needs the node on
        // screen.
        compose.onAllNodes(hasText("Restore") and hasClickAction())[0].performScrollTo().performClick()
        inDialog("Restore").performClick()
        device.done("Restored Before 1.21.4.")
        // The list is lazy, so it is scrolled to index 3 so that the last row's Delete exists
        // before onLast picks it.
        list.performScrollToIndex(3)
        compose.onAllNodes(hasText("Delete") and hasClickAction()).onLast().performScrollTo().performClick()
        inDialog("Delete").performClick()
        device.done("Backup deleted.")
        list.performScrollToIndex(0)
        // One made and one deleted: 1 + 1 − 1 leaves the count at "1 of 3".
        device.waitFor("1 of 3")
    }

    @Test fun settingsRenameAndMinecraftSettingsAndAction() {
        val device = Device(compose).launch().signIn().go("hostsettings/$uuid")
        device.waitFor("Startup variables")
        // The first text field holds the server's name.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Cozy Server")
        tap("Rename")
        device.done("Renamed.")
        device.waitFor("Cozy Server")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Save settings"))
        compose.onNode(hasText("Hardcore")).performClick()
        // A comma or space typed before the next name stays, so the names don't run together.
        compose.onNode(hasSetTextAction() and hasText("Robin, Alex")).performTextReplacement("Robin,")
        compose.onNode(hasSetTextAction() and hasText("Robin,")).performTextInput("Kit")
        compose.onNode(hasSetTextAction() and hasText("Robin")).performTextReplacement("Robin ")
        compose.onNode(hasSetTextAction() and hasText("Robin ")).performTextInput("Alex")
        tap("Save settings")
        device.done("Minecraft settings saved. Restart to apply them.")
        val saved = StubServer.read { it.hosted(uuid).minecraft!!.settings }
        // Traced: whitelist "Robin, Alex" → "Robin," + "Kit" is saved as [Robin, Kit]; ops "Robin"
        // → "Robin " + "Alex" is saved as [Robin, Alex].
        assertEquals(listOf("Robin", "Kit") to listOf("Robin", "Alex"), saved.whitelistNames to saved.ops)
        list.performScrollToNode(hasText("Make it day"))
        tap("Make it day")
        inDialog("Run").performClick()
        device.done("Make it day: done.")
    }

    @Test fun aRefusedSaveShowsTheServersReason() {
        val device = Device(compose).launch().signIn().go("hostsettings/$uuid")
        device.waitFor("Startup variables")
        compose.onNode(hasText("EULA=TRUE", substring = true)).performTextReplacement("not a variable")
        tap("Save variables")
        device.waitFor("Line 1 isn’t KEY=value.")
    }

    /** Reinstalling asks the confirm dialog for the password, then runs. */
    @Test fun reinstallAsksForThePasswordThenRuns() {
        val device = Device(compose).launch().signIn().go("hostsettings/$uuid")
        device.waitFor("Startup variables")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Reinstall bot"))
        tap("Reinstall bot")
        inDialog("Reinstall").performClick()
        device.waitFor("Enter your Vantry password")
        // The password field is looked up inside the dialog so it is not confused with fields on
        // the page.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("correct horse battery")
        inDialog("Confirm").performClick()
        device.done("Reinstalled.")
    }

    @Test fun moreNotesPinWebhookSupportPlanAndGiveAway() {
        val device = Device(compose).launch().signIn().go("hostmore/$uuid")
        device.waitFor("Your current usage and limits.")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Pinned"))
        // The first toggle is the pin, which starts on, so the click unpins it.
        compose.onAllNodes(isToggleable())[0].performClick()
        device.done("Unpinned.")
        list.performScrollToNode(hasText("Save notes"))
        compose.onNode(hasText("Backups before every update.")).performTextReplacement("Update on Sundays.")
        tap("Save notes")
        device.done("Notes saved.")
        list.performScrollToNode(hasText("Send a test message"))
        tap("Send a test message")
        // StubServer's test message fails, and the screen shows that failure text in full.
        device.done("The webhook couldn’t be reached: discord.com is unreachable from here.")
        list.performScrollToNode(hasText("Let in for 1 hour"))
        tap("Let in for 1 hour")
        device.done("Support can get in for 1h.")
        list.performScrollToNode(hasText("8 GB"))
        tap("8 GB")
        // Changing the plan is confirmed in a dialog before it runs.
        inDialog("Confirm").performClick()
        device.done("Now on 8 GB.")
        list.performScrollToNode(hasText("Give this server"))
        tap("Give this server")
        // The give dialog's two fields are filled by index: "Robin" in the first and "Cozy SMP" in
        // the second.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("Robin")
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[1].performTextInput("Cozy SMP")
        inDialog("Give").performClick()
        // Giving the server away asks for the password, as reinstalling does.
        device.waitFor("Enter your Vantry password")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("correct horse battery")
        inDialog("Confirm").performClick()
        device.done("Offered to Robin.")
        list.performScrollToNode(hasText("Withdraw offer"))
        tap("Withdraw offer")
        device.done("Offer withdrawn.")
    }
}
