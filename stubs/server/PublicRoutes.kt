// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file answers the staff pages, the public pages (/discover, /commands, /status),
// /update and the web pages of the form builder (/page).
package link.vantry.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import link.vantry.app.KindCount
import link.vantry.app.PageResp
import link.vantry.app.SupportDto
import link.vantry.app.UpdateResp
import link.vantry.app.WBlock
import link.vantry.app.WForm
import link.vantry.app.WItem
import link.vantry.app.WPill
import link.vantry.app.WRow

internal fun Router.publicRoutes() {
    get("/staff") { staffOnly(); send(state.staff) }
    get("/staff/system") { staffOnly(); send(state.system) }
    get("/staff/security") {
        staffOnly()
        val ss = state.staffSecurity
        val kind = query["kind"]
        val kinds = ss.events.groupingBy { it.kind }.eachCount().map { (k, n) -> KindCount(k, n) }
        send(ss.copy(kinds = kinds, events = if (kind == null) ss.events else ss.events.filter { it.kind == kind }))
    }
    get("/staff/hosting") {
        staffOnly()
        // The seeded grants on other people's servers, and this user's own servers with support access on.
        val open = state.host.servers.filter { it.owner && it.support?.on == true }.map {
            SupportDto(it.card.uuid, it.card.name, state.me.user.name, it.card.state, it.support?.until)
        }
        send(state.staffHosting.let { it.copy(support = it.support + open) })
    }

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
    // Asked at launch, before any sign-in: the newest release against the versionCode sent.
    get("/update", open = true) {
        val code = query["code"]?.toIntOrNull() ?: fail("Which version is this?")
        val latest = state.update.latest?.takeIf { state.update.available }
        val newer = latest != null && latest.versionCode > code
        send(UpdateResp(newer, newer && state.update.required, latest))
    }

    // ── the form builder's pages ──

    get("/page") {
        val path = query["path"]?.takeIf { it.isNotEmpty() } ?: fail("Which page?")
        val page = state.pages[path.substringBefore('?')] ?: state.webPage(path.substringBefore('?')) ?: missing("page")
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
        // A GET form (a search) answers the page with what was sent: its rows that hold every value.
        val words = given.values.filter { it.isNotBlank() }
        if (method == "get") return@post send(page.copy(ok = true, path = path, blocks = page.blocks.map { b ->
            b.copy(form = b.form?.withValues(given), rows = b.rows.filter { r -> words.all { w -> r.cells.any { it.contains(w, true) } } })
        }))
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

/**
 * The page for a dashboard link that the state hands out and /page holds no blocks for: a server,
 * one of its features, the security log, or a page the app shows itself (its link opens it there).
 */
private fun StubState.webPage(path: String): PageResp? {
    val seg = path.trim('/').split('/')
    val g = guilds.firstOrNull { seg[0] == "servers" && it.info.id == seg.getOrNull(1) }
    val f = g?.features?.firstOrNull { seg.size > 2 && it.feature.key == seg.last() }?.feature
    return when {
        f != null -> PageResp(title = f.label, blocks = listOf(
            WBlock(t = "heading", text = f.label, sub = g.info.name),
            WBlock(t = "pills", pills = listOf(if (f.on == true) WPill("On", "on") else WPill("Off", "bad"))),
            WBlock(t = "text", text = f.blurb.ifEmpty { "No settings to show for ${f.label} yet." }),
            WBlock(t = "link", text = "Back to ${g.info.name}", path = g.info.web)))
        g != null && seg.size == 2 -> PageResp(title = g.info.name, blocks = listOf(
            WBlock(t = "heading", text = g.info.name, sub = g.info.stats?.let { "${it.members} members" }),
            WBlock(t = "links", links = g.features.map { WItem(text = it.feature.label, value = if (it.feature.on == true) "On" else "Off",
                on = it.feature.on == true, path = it.feature.web) })))
        path == "/security/export" -> PageResp(title = "Security log", blocks = listOf(WBlock(t = "table",
            head = listOf("When", "What", "From"), rows = events.map { WRow(listOf(it.at.orEmpty().take(16).replace('T', ' '), it.label, it.ip.orEmpty())) })))
        g != null || seg[0] == "host" || Regex("\"(?:web|path|security|protect|premium)\":\"${Regex.escape(path)}\"")
            .containsMatchIn(StubServer.json.encodeToString(StubState.serializer(), this)) -> PageResp(title = seg.last().replaceFirstChar { it.uppercase() },
            blocks = listOf(WBlock(t = "link", text = "Open it in the app", path = path)))
        else -> null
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
