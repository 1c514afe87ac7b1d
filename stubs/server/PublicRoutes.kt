// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file answers the staff pages, the public pages (/discover, /commands, /status),
// /update and the web pages of the form builder (/page).
package link.vantry.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import link.vantry.app.PageResp
import link.vantry.app.WBlock
import link.vantry.app.WForm
import link.vantry.app.WRow

internal fun Router.publicRoutes() {
    get("/staff") { staffOnly(); send(state.staff) }
    get("/staff/system") { staffOnly(); send(state.system) }
    get("/staff/security") {
        staffOnly()
        val ss = state.staffSecurity
        val kind = query["kind"]
        send(if (kind == null) ss else ss.copy(events = ss.events.filter { it.kind == kind }))
    }
    get("/staff/hosting") { staffOnly(); send(state.staffHosting) }

    get("/discover") {
        val q = query["q"].orEmpty().trim()
        val tag = query["tag"]?.takeIf { it.isNotEmpty() }
        val hits = state.discover.servers.filter { s ->
            (q.isEmpty() || s.name.contains(q, true) || s.description.contains(q, true)) && (tag == null || tag in s.tags)
        }
        val sorted = when (val sort = query["sort"] ?: "boosted") {
            "boosted" -> hits.sortedWith(compareBy({ !it.boosted }, { -it.members }))
            "members" -> hits.sortedByDescending { it.members }
            "name" -> hits.sortedBy { it.name.lowercase() }
            "new" -> hits.reversed()
            else -> fail("Unknown sort “$sort”.")
        }
        send(state.discover.copy(servers = sorted))
    }
    get("/commands") { send(state.commands) }
    get("/status") { send(state.status) }
    get("/update") { send(state.update) }

    // ── the form builder's pages ──

    get("/page") {
        val path = query["path"]?.takeIf { it.isNotEmpty() } ?: fail("Which page?")
        val page = state.pages[path.substringBefore('?')] ?: missing("page")
        send(page.copy(ok = true, path = path))
    }
    post("/page") {
        val action = text("action", "Action")
        val method = str("method")?.lowercase() ?: "post"
        val fields = runCatching {
            (body["fields"] as JsonArray).map { pair ->
                val kv = pair as JsonArray
                (kv[0] as JsonPrimitive).contentOrNull.orEmpty() to (kv[1] as JsonPrimitive).contentOrNull.orEmpty()
            }
        }.getOrElse { fail("Fields must be [name, value] pairs.") }
        val path = action.substringBefore('?')
        val page = state.pages[path] ?: missing("page")
        val given = fields.toMap()
        // The page's own form says which fields are required; a blank one is refused.
        val form = page.blocks.firstNotNullOfOrNull { it.form }
        form?.fields?.firstOrNull { it.required && given[it.name].isNullOrBlank() }?.let { fail("${it.label.ifEmpty { it.name }} is required.") }
        if (method == "get") return@post send(page.copy(ok = true, path = path))
        // Keep what was sent, so the page shows it next time.
        state.pages[path] = page.copy(blocks = page.blocks.map { b ->
            b.form?.let { f -> b.copy(form = f.withValues(given)) } ?: b
        })
        send(PageResp(ok = true, message = "Saved.", path = path, title = "${page.title}: sent", blocks = listOf(
            WBlock(t = "heading", text = "You sent"),
            WBlock(t = "table", head = listOf("Field", "Value"), rows = fields.map { (k, v) -> WRow(listOf(k, v)) }),
            WBlock(t = "link", text = "Back to ${page.title}", path = path),
        )))
    }
}

/** The staff pages need a staff account; others get 403. */
private fun Call.staffOnly() { if (!state.me.staff) fail("Staff only.", 403) }

/** The form with each named field's value (or checked state) set from [given]. */
private fun WForm.withValues(given: Map<String, String>) = copy(fields = fields.map { f ->
    when {
        f.name !in given && f.kind == "checkbox" -> f.copy(checked = false)
        f.name !in given -> f
        f.kind == "checkbox" -> f.copy(checked = true)
        else -> f.copy(value = given.getValue(f.name))
    }
})
