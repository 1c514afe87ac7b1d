/*
 * Wraps one note-adding API call for a server member as a reusable suspend function.
 */
package link.vantry.app.ui

internal class AddMemberNoteAction(private val env: Env, private val serverId: String, private val userId: String, private val text: String) : suspend () -> String {
    override suspend fun invoke() = env.api.addMemberNote(serverId, userId, text)
}
