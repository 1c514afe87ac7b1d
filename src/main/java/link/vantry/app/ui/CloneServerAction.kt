/*
 * A suspend action that clones a server through the API and returns a status message.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState
import link.vantry.app.HostMoreResp

class CloneServerAction(val env: Env, val uuid: String, val resp: HostMoreResp, val onOpen: (String) -> Unit, val copyName: MutableState<String?>) : suspend () -> String {
    override suspend fun invoke(): String {
        // An explicit copyName wins; otherwise it uses resp.name plus " copy", cut to 40
        // characters.
        val name = copyName.value ?: (resp.name + " copy").take(40)
        val r = env.api.cloneServer(uuid, name)
        r.uuid?.let { onOpen(it) }
        return r.message ?: "Copy made."
    }
}
