// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file answers the Discord-server paths: /servers/…
package link.vantry.stub

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import link.vantry.app.*

/** Audit entries shown per page. */
private const val AUDIT_PAGE = 10

internal fun Router.guildRoutes() {
    get("/servers") {
        send(ServersResp(state.guilds.map { g ->
            ServerSummary(g.info.id, g.info.name, g.info.icon, g.botIn, invite = g.invite, status = CardStatus(
                broken = g.health.findings.count { it.severity == "bad" },
                openTickets = g.tickets.count { it.ticket.open },
                overdueTickets = g.tickets.count { it.overdue() },
            ))
        }, state.botOnline))
    }
    get("/servers/{id}") {
        val g = state.guild(p("id"))
        send(ServerResp(g.info, g.groups, g.features.map { it.feature }))
    }

    // ── features ──

    get("/servers/{id}/features/{key}") {
        val f = state.guild(p("id")).feature(p("key"))
        send(FeatureResp(feature = f.feature, items = f.items, botOnline = state.botOnline))
    }
    post("/servers/{id}/features/{key}") {
        val g = state.guild(p("id"))
        val f = g.feature(p("key"))
        val values = body["values"] as? JsonObject ?: fail("Nothing to save.")
        val byName = f.items.associateBy { (it["name"] as? JsonPrimitive)?.contentOrNull }
        // Each value is checked against its item; any error saves nothing.
        val errors = values.mapNotNull { (k, v) -> byName[k]?.let { check(it, v) } ?: "$k isn’t a setting here.".takeIf { byName[k] == null } }
        if (errors.isNotEmpty()) return@post send(FeatureResp(ok = false, error = errors.first(), warnings = errors.drop(1)), 400)
        f.items = f.items.map { item ->
            val name = (item["name"] as? JsonPrimitive)?.contentOrNull
            val v = values[name] as? JsonPrimitive ?: return@map item
            val kept = if (item.str("kind") == "toggle") JsonPrimitive(v.booleanOrNull ?: (v.content == "true")) else JsonPrimitive(v.content)
            g.audit = listOf(AuditChange(state.nextId(), state.me.user.name, f.feature.label, item.str("label") ?: name!!,
                item.str("value").orEmpty(), kept.content, now())) + g.audit
            if (name == "enabled") f.feature = f.feature.copy(on = kept.booleanOrNull)
            JsonObject(item + ("value" to kept))
        }
        send(FeatureResp(feature = f.feature, items = f.items, botOnline = state.botOnline, message = "Saved."))
    }

    // ── moderation ──

    get("/servers/{id}/moderation") {
        val g = state.guild(p("id"))
        send(ModerationResp(g.cases, g.warnings))
    }
    post("/servers/{id}/cases/{n}/reason") {
        val g = state.guild(p("id"))
        val n = n("n")
        val c = g.cases.firstOrNull { it.number == n } ?: missing("case")
        val reason = text("reason", "Reason")
        if (reason.length > 500) fail("Reason must be 500 characters or fewer.")
        g.cases = g.cases.map { if (it === c) it.copy(reason = reason) else it }
        done("Case #$n updated.")
    }
    post("/servers/{id}/warnings/{w}/delete") {
        val g = state.guild(p("id"))
        val w = n("w")
        if (g.warnings.none { it.id == w }) missing("warning")
        g.warnings = g.warnings.filter { it.id != w }
        done("Warning deleted.")
    }

    // ── tickets ──

    get("/servers/{id}/tickets") {
        val g = state.guild(p("id"))
        val shown = when (val show = query["show"] ?: "open") {
            "open" -> g.tickets.filter { it.ticket.open }
            "unanswered" -> g.tickets.filter { it.ticket.open && !it.answered }
            "unclaimed" -> g.tickets.filter { it.ticket.open && it.ticket.claimedBy == null }
            "closed" -> g.tickets.filter { !it.ticket.open }
            "all" -> g.tickets
            else -> fail("Unknown filter “$show”.")
        }
        send(TicketsResp(shown.map { t ->
            val i = t.ticket
            TicketSummary(i.id, i.number, i.subject, i.category, i.priority, i.status, i.open, i.user, i.claimedBy,
                t.answered, i.createdAt, t.lastActivity ?: i.createdAt, i.closedAt)
        }))
    }
    get("/servers/{id}/tickets/{t}") {
        val t = state.guild(p("id")).ticket(n("t"))
        send(TicketResp(live = false, botOnline = state.botOnline, ticket = t.ticket, messages = t.messages, notes = t.notes))
    }
    post("/servers/{id}/tickets/{t}/reply") {
        val t = state.guild(p("id")).ticket(n("t"))
        val text = text("text", "Reply")
        if (!t.ticket.open) fail("That ticket is closed.")
        t.messages = t.messages + Message(state.me.user.name, state.me.user.id, at = now(), text = text)
        t.answered = true
        t.lastActivity = now()
        done("Reply sent.")
    }
    post("/servers/{id}/tickets/{t}/note") {
        val t = state.guild(p("id")).ticket(n("t"))
        val text = text("body", "Note")
        t.notes = t.notes + Note(state.nextId(), state.me.user, text, now())
        done("Note added.")
    }
    post("/servers/{id}/tickets/{t}/claim") {
        val t = state.guild(p("id")).ticket(n("t"))
        if (!t.ticket.open) fail("That ticket is closed.")
        val claim = bool("claim")
        t.ticket = t.ticket.copy(claimedBy = if (claim) state.me.user else null, status = if (claim) "claimed" else "open")
        done(if (claim) "Ticket claimed." else "Ticket unclaimed.")
    }
    post("/servers/{id}/tickets/{t}/close") {
        val t = state.guild(p("id")).ticket(n("t"))
        if (!t.ticket.open) fail("That ticket is already closed.")
        t.ticket = t.ticket.copy(open = false, status = "closed", closedBy = state.me.user, closedAt = now(),
            closeReason = str("reason")?.trim()?.takeIf { it.isNotEmpty() })
        done("Ticket closed.")
    }

    // ── voice patrol ──

    get("/servers/{id}/voicepatrol") {
        val v = state.guild(p("id")).voice
        val review = query["status"] == "review"
        send(v.copy(review = review, incidents = if (review) v.incidents.filter { it.needsReview } else v.incidents))
    }
    post("/servers/{id}/voicepatrol/incidents/{i}") {
        val g = state.guild(p("id"))
        val i = n("i")
        val inc = g.voice.incidents.firstOrNull { it.id == i } ?: missing("incident")
        val op = text("op", "Action")
        val choice = inc.choices.firstOrNull { it.op == op } ?: fail("“$op” isn’t an option for this incident.")
        g.voice = g.voice.copy(incidents = g.voice.incidents.map {
            if (it.id != i) it else it.copy(needsReview = false, status = "reviewed", outcome = choice.label,
                reviewedBy = state.me.user, choices = emptyList())
        })
        // A warning or time-out from the patrol goes into moderation like one given by hand.
        val u = inc.user
        if (u != null && (op == "warn" || op == "timeout")) {
            val ms = if (op == "timeout") (choice.label.filter(Char::isDigit).toLongOrNull() ?: 10) * 60_000 else null
            if (op == "warn") g.warnings = listOf(WarningDto(state.nextId(), u, state.me.user, inc.reason, now())) + g.warnings
            g.cases = listOf(ModCase(g.nextCase(), op, u, inc.userTag, state.me.user, inc.reason, ms,
                ms?.let { inHours(0, it / 1000) }, active = true, createdAt = now())) + g.cases
        }
        done("${choice.label}: done.")
    }
    post("/servers/{id}/voicepatrol/join") {
        val g = state.guild(p("id"))
        val cid = text("channelId", "Channel")
        val ch = g.voice.voiceChannels.firstOrNull { it.id == cid } ?: missing("voice channel")
        g.voice = g.voice.copy(listening = Listening(ch.name, ch.id, now(), auto = false))
        done("Listening in ${ch.name}.")
    }
    post("/servers/{id}/voicepatrol/leave") {
        val g = state.guild(p("id"))
        if (g.voice.listening == null) fail("The patrol isn’t in a channel.")
        g.voice = g.voice.copy(listening = null)
        done("Left the channel.")
    }

    // ── analytics, leaderboards, audit, health ──

    get("/servers/{id}/analytics") {
        val g = state.guild(p("id"))
        val a = g.analytics
        // The logged days run up to today; the totals add them up; the top levels rank the members.
        val today = LocalDate.now(ZoneOffset.UTC)
        val days = a.days.mapIndexed { i, d -> d.copy(day = today.minusDays((a.days.size - 1 - i).toLong()).toString()) }
        send(a.copy(days = days, totals = a.totals.copy(messages = days.sumOf { it.messages }, joins = days.sumOf { it.joins },
            leaves = days.sumOf { it.leaves }, commands = days.sumOf { it.commands }, automod = days.sumOf { it.automod }),
            topLevels = g.levels().take(3)))
    }
    get("/servers/{id}/leaderboards") {
        val g = state.guild(p("id"))
        send(BoardsResp(listOf(Board("levels", "Levels", g.levels()),
            Board("coins", "Coins", g.ranked { m -> m.coins?.let { it to String.format(Locale.ROOT, "%,d", it) } }))))
    }
    get("/servers/{id}/audit") {
        val g = state.guild(p("id"))
        val page = (query["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val slice = g.audit.drop(page * AUDIT_PAGE).take(AUDIT_PAGE)
        send(AuditResp(g.audit.size, page, (page + 1) * AUDIT_PAGE < g.audit.size, slice, "/servers/${g.info.id}/audit"))
    }
    get("/servers/{id}/health") { send(state.guild(p("id")).health) }

    // ── members ──

    get("/servers/{id}/members") {
        val g = state.guild(p("id"))
        val q = query["q"].orEmpty().trim()
        // No query: the people with the latest cases, newest first.
        val hits = if (q.isEmpty()) g.cases.distinctBy { it.user?.id }.mapNotNull { c ->
            g.members.firstOrNull { it.member.id == c.user?.id }?.member?.let { MemberHit(it.id, it.name, it.avatar, "Case #${c.number} · ${c.action}") }
        } else g.members.mapNotNull { m ->
            val d = m.member
            when {
                d.id == q -> "ID matches"
                d.name.contains(q, ignoreCase = true) -> "Name matches"
                d.tag?.contains(q, ignoreCase = true) == true -> "Tag matches"
                else -> null
            }?.let { MemberHit(d.id, d.name, d.avatar, it) }
        }
        send(MembersResp(q, hits))
    }
    get("/servers/{id}/members/{uid}") {
        val g = state.guild(p("id"))
        val m = g.member(p("uid"))
        val uid = m.member.id
        send(MemberResp(m.member, state.botOnline, m.level, m.coins, m.active,
            cases = g.cases.filter { it.user?.id == uid }.map {
                MemberCase(it.number, it.action, it.reason, it.moderator?.name.orEmpty(), it.active, it.createdAt)
            },
            warnings = g.warnings.filter { it.user?.id == uid }.map {
                MemberWarn(it.id, it.reason, it.moderator?.name.orEmpty(), it.createdAt)
            },
            notes = m.notes, web = "/servers/${g.info.id}/member/$uid"))
    }
    post("/servers/{id}/members/{uid}/notes") {
        val m = state.guild(p("id")).member(p("uid"))
        val text = text("text", "Note")
        if (text.length > 1000) fail("Note must be 1000 characters or fewer.")
        m.notes = m.notes + MemberNote(state.nextId(), text, state.me.user.name, now())
        done("Note added.")
    }
    post("/servers/{id}/members/{uid}/notes/{nid}/delete") {
        val m = state.guild(p("id")).member(p("uid"))
        val nid = n("nid")
        if (m.notes.none { it.id == nid }) missing("note")
        m.notes = m.notes.filter { it.id != nid }
        done("Note deleted.")
    }
    post("/servers/{id}/members/{uid}/action") {
        val g = state.guild(p("id"))
        val m = g.member(p("uid"))
        val action = text("action", "Action")
        val reason = text("reason", "Reason")
        val user = Person(m.member.id, m.member.name, m.member.avatar)
        fun case(durationMs: Long? = null, until: String? = null) {
            g.cases = listOf(ModCase(g.nextCase(), action, user, m.member.tag, state.me.user, reason, durationMs, until,
                active = true, createdAt = now())) + g.cases
        }
        when (action) {
            "warn" -> {
                g.warnings = listOf(WarningDto(state.nextId(), user, state.me.user, reason, now())) + g.warnings
                case()
            }
            "timeout" -> {
                val minutes = int("minutes", "Minutes", 1..40320)
                val until = inHours(0, minutes * 60L)
                m.member = m.member.copy(timedOutUntil = until)
                m.active = m.active.filter { it.kind != "timeout" } + ActivePunish("timeout", until, reason)
                case(minutes * 60_000L, until)
            }
            "untimeout" -> {
                m.member = m.member.copy(timedOutUntil = null)
                m.active = m.active.filter { it.kind != "timeout" }
                case()
            }
            "kick" -> { m.member = m.member.copy(inServer = false); case() }
            "ban" -> {
                if (body.containsKey("deleteDays")) int("deleteDays", "Days of messages to delete", 0..7)
                m.member = m.member.copy(banned = true, banReason = reason, inServer = false)
                m.active = m.active + ActivePunish("ban", null, reason)
                case()
            }
            "unban" -> {
                if (!m.member.banned) fail("${m.member.name} isn’t banned.")
                m.member = m.member.copy(banned = false, banReason = null)
                m.active = m.active.filter { it.kind != "ban" }
                case()
            }
            else -> fail("Unknown action “$action”.")
        }
        done("Done: $action ${m.member.name}.")
    }
}

private fun Guild.feature(key: String) = features.firstOrNull { it.feature.key == key } ?: missing("feature")
private fun Guild.ticket(n: Int) = tickets.firstOrNull { it.ticket.id == n || it.ticket.number == n } ?: missing("ticket")
private fun Guild.member(uid: String) = members.firstOrNull { it.member.id == uid } ?: missing("member")
/** The number the server's next case takes. */
private fun Guild.nextCase() = (cases.maxOfOrNull { it.number } ?: 0) + 1
/** Open, not yet answered by staff, and quiet for over a day. */
private fun TicketThread.overdue() = ticket.open && !answered &&
    (lastActivity ?: ticket.createdAt)?.let { Instant.parse(it).isBefore(Instant.now().minusSeconds(86_400)) } == true
/** The members ranked by what [score] gives them (a figure and its text), highest first. */
private fun Guild.ranked(score: (MemberPage) -> Pair<Long, String>?) = members.mapNotNull { m -> score(m)?.let { m to it } }
    .sortedByDescending { it.second.first }.mapIndexed { i, (m, s) -> Ranked(m.member.id, m.member.name, m.member.avatar, s.second, i + 1) }
private fun Guild.levels() = ranked { m -> m.level?.let { it.xp to "Level ${it.level}" } }

private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull

/** Checks one submitted value against its FormItem JSON; the error text, or null when it fits. */
private fun check(item: JsonObject, v: kotlinx.serialization.json.JsonElement): String? {
    val label = item.str("label") ?: item.str("name")
    val text = (v as? JsonPrimitive)?.contentOrNull ?: return "$label needs a value."
    return when (item.str("kind")) {
        "toggle" -> if (text != "true" && text != "false") "$label must be on or off." else null
        "number" -> {
            val d = text.trim().toDoubleOrNull() ?: return "$label must be a number."
            val min = (item["min"] as? JsonPrimitive)?.doubleOrNull
            val max = (item["max"] as? JsonPrimitive)?.doubleOrNull
            if ((min != null && d < min) || (max != null && d > max))
                "$label must be between ${min?.let(::plain) ?: "…"} and ${max?.let(::plain) ?: "…"}." else null
        }
        "select" -> {
            if (item["disabled"]?.jsonPrimitive?.booleanOrNull == true) return "$label can’t be changed."
            val opts = item["options"]?.jsonArray?.map { it.jsonObject.str("value") }.orEmpty()
            if (text !in opts) "$label: pick one of the options." else null
        }
        "text" -> {
            val max = (item["maxLength"] as? JsonPrimitive)?.doubleOrNull?.toInt()
            if (max != null && text.length > max) "$label must be $max characters or fewer." else null
        }
        else -> "$label can’t be changed."
    }
}

private fun plain(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()
