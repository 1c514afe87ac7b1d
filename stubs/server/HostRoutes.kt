// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file answers the hosting paths: /host/…
// The game node is not rebuilt: a server's live figures (cpu, memory) and its console output are
// plain stand-ins of it, made here by setState and the command route.
package link.vantry.stub

import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URI
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import link.vantry.app.*

internal fun Router.hostRoutes() {
    get("/host") {
        val h = state.host
        h.servers.forEach { it.freshen() }
        send(HostHome(h.open, false, state.money(h.balance), state.money(state.perHour()), state.runway(), h.maxServers,
            h.servers.filter { it.owner }.map { it.card }, h.servers.filter { !it.owner }.map { it.card },
            h.offers.size, h.rewards, HostLinks("/host", "/host/new", "/host/credits")))
    }
    get("/host/servers/{uuid}") {
        val s = state.hosted(p("uuid")).also { it.freshen() }
        send(HostServerResp(s.card, s.access, s.stats, s.limits, s.monthly, s.suspendedReason, s.free, s.minecraft != null,
            s.players, s.chips, s.history, "/host/s/${s.card.uuid}"))
    }
    get("/host/servers/{uuid}/status") {
        val s = state.hosted(p("uuid"))
        send(HostStatus(s.card.state, s.card.stateLabel, s.card.tone, s.stats.cpu, s.stats.memBytes, s.stats.diskBytes, s.players))
    }
    get("/host/servers/{uuid}/logs") {
        val s = state.hosted(p("uuid"))
        val after = query["after"]?.toLongOrNull() ?: 0
        send(LogsResp(s.logs.filter { it.seq > after }, s.logs.maxOfOrNull { it.seq } ?: 0))
    }
    post("/host/servers/{uuid}/power") {
        val s = state.hosted(p("uuid"))
        val action = text("action", "Action")
        if (!s.access.control) fail("You can’t control this server.", 403)
        if (s.card.state == "suspended") fail("This server is stopped until it’s resumed.")
        if (s.card.state == "installing") fail("This server is still installing.")
        when (action) {
            "start", "restart" -> { s.setState("running"); s.log(if (action == "start") "Server started." else "Server restarted.") }
            "stop", "kill" -> { s.setState("offline"); s.log(if (action == "stop") "Server stopped." else "Server killed.") }
            else -> fail("Unknown power action “$action”.")
        }
        done("Sent $action.")
    }
    post("/host/servers/{uuid}/command") {
        val s = state.hosted(p("uuid"))
        val cmd = text("command", "Command")
        if (!s.access.console) fail("You can’t use this server’s console.", 403)
        if (s.card.state != "running") fail("The server is offline.")
        s.log("> $cmd")
        // In this stub a command runs nothing. Only "list" gets an answer, built from the stored
        // player list. Any other command is just echoed back as "Ran: …" after the "> " line.
        s.log(if (cmd == "list") "There are ${s.players.size} players online: ${s.players.joinToString()}" else "Ran: $cmd")
        done("Command sent.")
    }
    post("/host/servers/{uuid}/renew") {
        val s = state.hosted(p("uuid")).also { it.freshen() }
        val f = s.free ?: fail("Only free servers are renewed.")
        if (!f.canRenew) fail("This server can’t be renewed yet.")
        s.free = f.copy(until = inHours(f.hours.toLong()), removedIn = null)
        s.freshen()
        done("Renewed for ${f.hours} hours.")
    }

    // ── credits and rewards ──

    get("/host/credits") {
        val h = state.host
        val days = state.spendDays()
        send(CreditsResp(state.money(h.balance), state.money(state.perHour()), state.runway(),
            state.money(days.sumOf { it.credits }), days, h.ledger, h.rewards, "/host/credits"))
    }
    post("/host/rewards/token") {
        val r = state.host.rewards
        if (!r.on) fail("Videos aren’t available right now.")
        if (r.dailyCap > 0 && r.today >= r.dailyCap) fail("That’s all the videos for today. Come back tomorrow.")
        val t = randomId(16)
        state.rewardTokens[t] = false
        send(RewardTokenResp(ok = true, token = t, credits = r.credits, left = (r.dailyCap - r.today).coerceAtLeast(0)))
    }
    get("/host/credits/packs") {
        val packs = state.host.packs
        val cur = query["cur"] ?: packs.currency
        if (cur !in packs.currencies || cur !in state.rates) fail("Unknown currency “$cur”.")
        send(state.priced(packs, cur))
    }
    post("/host/credits/buy") {
        val packs = state.host.packs
        if (!packs.live) fail("Credits can’t be bought right now.")
        val key = text("pack", "Pack")
        val cur = text("currency", "Currency")
        if (cur !in packs.currencies || cur !in state.rates) fail("Unknown currency “$cur”.")
        val pack = state.priced(packs, cur).packs.firstOrNull { it.key == key } ?: fail("Unknown pack “$key”.")
        send(checkout("payment", pack.price, cur).copy(forWhat = "${pack.credits} credits", credits = pack.credits))
    }

    // ── making servers ──

    get("/host/new") { send(state.host.newServer.copy(open = state.host.open, balance = state.money(state.host.balance))) }
    post("/host/servers") {
        val o = state.host.newServer
        val name = serverName()
        val plan = o.plans.firstOrNull { it.key == str("plan") } ?: fail("Pick a plan.")
        plan.unavailable?.let { fail(it) }
        val tpl = o.templates.firstOrNull { it.key == str("template") } ?: fail("Pick a template.")
        if (!tpl.available) fail("${tpl.name} can’t be picked right now.")
        if (plan.memoryMb < tpl.minMemoryMb) fail("${tpl.name} needs at least ${tpl.minMemoryMb} MB.")
        val loc = str("location")?.takeIf { it in o.locations } ?: fail("Pick a location.")
        if (state.host.servers.count { it.owner } >= state.host.maxServers) fail("You have as many servers as you can.")
        val monthly = state.host.plans.firstOrNull { it.key == plan.key }?.perMonth ?: 0
        state.charge(monthly, name)
        val mc = state.host.servers.firstNotNullOfOrNull { it.minecraft }?.copy(settings = McSettings(motd = name))
        val s = HostedServer(
            card = HostCard(newUuid(), name, "offline", "Offline", "", tpl.kind, tpl.name, "$loc.play.example:25565",
                plan.memoryMb, plan.cpuPct, plan.diskMb, free = plan.free, freeLeft = if (plan.free) "12h" else null,
                cost = plan.price),
            owner = true, access = HostAccess(owner = true, control = true, console = true, files = true, backups = true),
            limits = HostLimits(plan.memoryMb, plan.cpuPct, plan.diskMb), monthly = monthly,
            free = if (plan.free) FreeInfo(inHours(12), "12h") else null,
            minecraft = if (tpl.kind == "minecraft") mc else null, planKey = plan.key,
            details = HostDetails(plan.memoryMb, plan.cpuPct, plan.diskMb, tpl.kind, createdAt = now(), cost = plan.price),
            startup = StartupDto("java -Xmx${plan.memoryMb}M -jar server.jar nogui", "java -jar server.jar"),
            support = SupportAccessDto(options = state.host.supportOptions),
            files = mutableMapOf("server.properties" to "motd=$name\n", "logs/" to ""),
        )
        state.host.servers += s
        s.log("Server created.")
        send(Created(ok = true, uuid = s.card.uuid, message = "$name is ready."))
    }

    // ── backups ──

    get("/host/servers/{uuid}/backups") {
        val s = state.hosted(p("uuid"))
        send(BackupsResp(s.maxBackups, s.access.backups && s.kept() < s.maxBackups, s.backups))
    }
    post("/host/servers/{uuid}/backups") {
        val s = state.hosted(p("uuid"))
        if (!s.access.backups) fail("You can’t make backups of this server.", 403)
        if (s.kept() >= s.maxBackups) fail("You have ${s.maxBackups} backups already. Delete one first.")
        val name = str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: "Backup ${now().take(10)}"
        if (name.length > 60) fail("Name must be 60 characters or fewer.")
        val id = state.nextId()
        s.snapshots[id] = s.files.toMap()
        s.backups = s.backups + BackupDto(id, name, "done", s.files.values.sumOf { it.length.toLong() }, createdAt = now(), doneAt = now())
        done("Backup made.")
    }
    post("/host/servers/{uuid}/backups/{b}/restore") {
        val s = state.hosted(p("uuid"))
        val b = s.backup(n("b"))
        if (b.status != "done") fail("That backup isn’t finished.")
        s.snapshots[b.id]?.let { s.files.clear(); s.files.putAll(it) }
        s.log("Restored backup “${b.name}”.")
        done("Restored ${b.name}.")
    }
    post("/host/servers/{uuid}/backups/{b}/delete") {
        val s = state.hosted(p("uuid"))
        val b = s.backup(n("b"))
        s.backups = s.backups.filter { it.id != b.id }
        s.snapshots.remove(b.id)
        done("Backup deleted.")
    }

    // ── files: asked for, answered at once as a finished job ──

    post("/host/servers/{uuid}/files") {
        val s = state.hosted(p("uuid"))
        if (!s.access.files) fail("You can’t open this server’s files.", 403)
        val id = state.nextId()
        state.jobs[id] = fileJob(s, this)
        send(JobRef(ok = true, job = id))
    }
    get("/host/servers/{uuid}/jobs/{job}") {
        state.hosted(p("uuid"))
        send(state.jobs[n("job")] ?: missing("job"))
    }

    // ── monitors ──

    get("/host/monitors") {
        send(state.host.monitors.copy(servers = state.host.servers.filter { it.owner }.map { ServerRef(it.card.uuid, it.card.name) }))
    }
    post("/host/monitors") {
        val m = state.host.monitors
        val name = text("name", "Name")
        val kind = text("kind", "Kind")
        val target = str("target")?.trim().orEmpty()
        val uuid = str("serverUuid")
        if (m.monitors.size >= m.max) fail("You have ${m.max} monitors already.")
        val server = when (kind) {
            "http" -> { if (!Regex("^https?://\\S+$").matches(target)) fail("Target must be an http(s) address."); null }
            "tcp" -> { if (!Regex("^[\\w.-]+:\\d{1,5}$").matches(target)) fail("Target must be host:port."); null }
            "ping" -> { if (target.isEmpty()) fail("Target can’t be blank."); null }
            "server" -> state.hosted(uuid ?: fail("Pick a server.")).card.name
            else -> fail("Unknown kind “$kind”.")
        }
        state.host.monitors = m.copy(monitors = m.monitors + MonitorDto(state.nextId(), name, kind,
            target.ifEmpty { server.orEmpty() }, server = server, changedAt = now()))
        done("Monitor added.")
    }
    post("/host/monitors/{m}/check") {
        val m = state.monitor(n("m")) { it }
        if (!m.enabled) fail("This monitor is paused. Resume it to check it.")
        val t = System.nanoTime()
        val error = try { state.probe(m); null } catch (e: Exception) { e.message ?: e.toString() }
        val ms = ((System.nanoTime() - t) / 1_000_000).toInt()
        val status = if (error == null) "up" else "down"
        val at = now()
        state.monitor(m.id) { it.copy(status = status, lastMs = ms.takeIf { error == null }, lastError = error, lastCheckAt = at,
            changedAt = if (status != it.status) at else it.changedAt) }
        done(if (error == null) "Checked: up in $ms ms." else "Checked: down. $error")
    }
    post("/host/monitors/{m}/toggle") {
        val on = state.monitor(n("m")) { it.copy(enabled = !it.enabled, status = if (it.enabled) "paused" else "unknown", changedAt = now()) }.enabled
        done(if (on) "Monitor resumed." else "Monitor paused.")
    }
    post("/host/monitors/{m}/delete") {
        val id = n("m")
        state.monitor(id) { it }
        state.host.monitors = state.host.monitors.copy(monitors = state.host.monitors.monitors.filter { it.id != id })
        done("Monitor deleted.")
    }

    // ── settings ──

    get("/host/servers/{uuid}/settings") {
        val s = state.hosted(p("uuid"))
        send(HostSettingsResp(s.owner, s.card.name, s.card.state, s.card.type, s.env, s.tokenSet, s.minecraft))
    }
    post("/host/servers/{uuid}/settings/rename") {
        val s = state.owned(p("uuid"))
        s.card = s.card.copy(name = serverName())
        done("Renamed.")
    }
    post("/host/servers/{uuid}/settings/env") {
        val s = state.owned(p("uuid"))
        val env = str("env").orEmpty()
        env.lines().forEachIndexed { i, line ->
            if (line.isNotBlank() && !Regex("^[A-Za-z_][A-Za-z0-9_]*=.*$").matches(line.trim()))
                fail("Line ${i + 1} isn’t KEY=value.")
        }
        s.env = env
        done("Startup variables saved.")
    }
    post("/host/servers/{uuid}/reinstall") {
        val s = state.owned(p("uuid"))
        confirmed()
        if (bool("wipe")) { s.files.clear(); s.files["server.properties"] = "motd=${s.card.name}\n" }
        s.setState("offline")
        s.log(if (bool("wipe")) "Reinstalled with a clean slate." else "Reinstalled.")
        done("Reinstalled.")
    }
    post("/host/servers/{uuid}/delete") {
        val s = state.owned(p("uuid"))
        confirmed()
        if (str("confirm")?.trim() != s.card.name) fail("Type the server’s name to delete it.")
        state.host.servers.remove(s)
        done("${s.card.name} deleted.")
    }
    post("/host/servers/{uuid}/minecraft") {
        val s = state.hosted(p("uuid"))
        val mc = s.minecraft ?: fail("This isn’t a Minecraft server.")
        if (!mc.canEdit) fail("You can’t change these settings.", 403)
        fun pick(k: String, label: String, from: List<String>) = str(k)?.takeIf { it in from } ?: fail("$label: pick one of ${from.joinToString()}.")
        fun names(k: String) = str(k).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val motd = str("motd").orEmpty()
        if (motd.length > 59) fail("MOTD must be 59 characters or fewer.")
        s.minecraft = mc.copy(settings = McSettings(
            type = pick("type", "Type", mc.types), version = text("version", "Version"), motd = motd,
            maxPlayers = int("maxPlayers", "Max players", 1..500), difficulty = pick("difficulty", "Difficulty", mc.difficulties),
            mode = pick("mode", "Game mode", mc.modes), pvp = bool("pvp"), onlineMode = bool("onlineMode"),
            allowFlight = bool("allowFlight"), hardcore = bool("hardcore"), commandBlocks = bool("commandBlocks"),
            viewDistance = int("viewDistance", "View distance", 2..32), spawnProtection = int("spawnProtection", "Spawn protection", 0..64),
            seed = str("seed").orEmpty(), levelType = pick("levelType", "Level type", mc.levelTypes), whitelist = bool("whitelist"),
            whitelistNames = names("whitelistNames"), ops = names("ops"),
        ))
        if (bool("newWorld")) s.log("A new world will be made on the next start.")
        done("Minecraft settings saved. Restart to apply them.")
    }
    post("/host/servers/{uuid}/minecraft/action") {
        val s = state.hosted(p("uuid"))
        val mc = s.minecraft ?: fail("This isn’t a Minecraft server.")
        if (!mc.canCommand) fail("You can’t do that here.", 403)
        val key = text("action", "Action")
        val a = mc.actions.firstOrNull { it.key == key } ?: fail("Unknown action “$key”.")
        val arg = when (a.needs) {
            "player" -> text("player", "Player")
            "text" -> text("text", "Text")
            else -> ""
        }
        val set = mc.settings
        s.minecraft = when (key) {
            "op" -> mc.copy(settings = set.copy(ops = (set.ops + arg).distinct()))
            "deop" -> mc.copy(settings = set.copy(ops = set.ops - arg))
            "whitelist" -> mc.copy(settings = set.copy(whitelistNames = (set.whitelistNames + arg).distinct()))
            "unwhitelist" -> mc.copy(settings = set.copy(whitelistNames = set.whitelistNames - arg))
            else -> mc
        }
        if (key == "kick") s.players = s.players - arg
        s.log("[${a.label}] $arg".trim())
        done("${a.label}: done.")
    }

    // ── more ──

    get("/host/servers/{uuid}/more") {
        val s = state.hosted(p("uuid"))
        val cur = state.host.plans.firstOrNull { it.key == s.planKey }
        send(HostMoreResp(s.owner, s.card.uuid, s.card.name, s.card.pinned, s.planKey, s.details, s.startup,
            NotesDto(s.notes, s.owner), WebhookDto(s.webhookUrl != null, s.webhookUrl?.let { it.take(36) + "…" },
                s.webhookEvents, state.host.webhookEvents), s.transfer,
            state.host.plans.map { it.copy(current = it.key == s.planKey, diff = it.perMonth - (cur?.perMonth ?: 0)) },
            s.support, s.card.state == "suspended", s.suspendedReason))
    }
    post("/host/servers/{uuid}/startup") {
        val s = state.owned(p("uuid"))
        val cmd = text("startup", "Startup command")
        s.startup = (s.startup ?: StartupDto()).copy(command = cmd, autoRestart = bool("autoRestart"))
        done("Startup saved.")
    }
    post("/host/servers/{uuid}/notes") {
        val s = state.owned(p("uuid"))
        val notes = str("notes").orEmpty()
        if (notes.length > 4000) fail("Notes must be 4000 characters or fewer.")
        s.notes = notes
        done("Notes saved.")
    }
    post("/host/servers/{uuid}/pin") {
        val s = state.hosted(p("uuid"))
        s.card = s.card.copy(pinned = !s.card.pinned)
        done(if (s.card.pinned) "Pinned." else "Unpinned.")
    }
    post("/host/servers/{uuid}/webhook") {
        val s = state.owned(p("uuid"))
        if (bool("clear")) {
            s.webhookUrl = null; s.webhookEvents = emptyList()
            return@post done("Webhook cleared.")
        }
        // A blank URL keeps the one set, so the events can change on their own.
        val url = str("url")?.trim()?.takeIf { it.isNotEmpty() } ?: s.webhookUrl ?: text("url", "Webhook URL")
        if (!url.startsWith("https://")) fail("The webhook URL must start with https://.")
        val known = state.host.webhookEvents.map { it.key }
        val events = runCatching { body["events"]!!.jsonArray.map { (it as JsonPrimitive).contentOrNull!! } }.getOrDefault(emptyList())
        if (events.isEmpty()) fail("Pick at least one event.")
        events.firstOrNull { it !in known }?.let { fail("Unknown event “$it”.") }
        s.webhookUrl = url; s.webhookEvents = events
        done("Webhook saved.")
    }
    post("/host/servers/{uuid}/webhook/test") {
        val s = state.owned(p("uuid"))
        val url = s.webhookUrl ?: fail("Set a webhook first.")
        val msg = buildJsonObject { put("content", "A test message for ${s.card.name}.") }.toString()
        val code = try { http(url, msg) } catch (e: Exception) { fail("The webhook couldn’t be reached: ${e.message ?: e}") }
        if (code !in 200..299) fail("The webhook answered HTTP $code.")
        done("Test message sent. The webhook answered HTTP $code.")
    }
    post("/host/servers/{uuid}/support") {
        val s = state.owned(p("uuid"))
        val opt = text("for", "Duration")
        val sup = s.support ?: SupportAccessDto(options = state.host.supportOptions)
        s.support = if (opt == "off") sup.copy(on = false, until = null) else {
            if (opt !in sup.options) fail("Pick one of ${sup.options.joinToString()}.")
            val hours = opt.dropLast(1).toLong() * (if (opt.endsWith("d")) 24 else 1)
            sup.copy(on = true, until = inHours(hours))
        }
        done(if (opt == "off") "Support access closed." else "Support can get in for $opt.")
    }
    post("/host/servers/{uuid}/resume") {
        val s = state.owned(p("uuid"))
        if (s.card.state != "suspended") fail("This server isn’t stopped.")
        if (state.host.balance <= 0) fail("Add credits first.")
        s.suspendedReason = null
        s.setState("offline")
        done("Resumed. Start it when you’re ready.")
    }
    post("/host/servers/{uuid}/plan") {
        val s = state.owned(p("uuid"))
        val key = text("plan", "Plan")
        val plan = state.host.plans.firstOrNull { it.key == key } ?: fail("Unknown plan “$key”.")
        if (key == s.planKey) fail("That’s the plan it’s on.")
        plan.why?.let { fail(it) }
        s.planKey = key
        s.limits = HostLimits(plan.memoryMb, plan.cpuPct, plan.diskMb)
        s.monthly = plan.perMonth
        s.details = s.details.copy(memoryMb = plan.memoryMb, cpuPct = plan.cpuPct, diskMb = plan.diskMb)
        s.card = s.card.copy(memoryMb = plan.memoryMb, cpuPct = plan.cpuPct, diskMb = plan.diskMb)
        done("Now on ${plan.name}.")
    }
    post("/host/servers/{uuid}/clone") {
        val s = state.owned(p("uuid"))
        val name = serverName()
        if (state.host.servers.count { it.owner } >= state.host.maxServers) fail("You have as many servers as you can.")
        state.charge(s.monthly, name)
        val copy = StubServer.json.decodeFromString(HostedServer.serializer(), StubServer.json.encodeToString(HostedServer.serializer(), s))
        copy.card = copy.card.copy(uuid = newUuid(), name = name, state = "offline", stateLabel = "Offline", tone = "", pinned = false)
        copy.stats = HostStats(); copy.logs = emptyList(); copy.backups = emptyList(); copy.snapshots.clear(); copy.transfer = null
        state.host.servers += copy
        send(Created(ok = true, uuid = copy.card.uuid, message = "Copied to $name."))
    }
    post("/host/servers/{uuid}/transfer") {
        val s = state.owned(p("uuid"))
        if (bool("cancel")) {
            if (s.transfer == null) fail("There’s no offer to withdraw.")
            s.transfer = null
            return@post done("Offer withdrawn.")
        }
        confirmed()
        val who = text("who", "Who")
        if (str("confirm")?.trim() != s.card.name) fail("Type the server’s name to give it away.")
        if (s.transfer != null) fail("It’s already offered to ${s.transfer!!.to}.")
        s.transfer = TransferDto(who, now())
        done("Offered to $who.")
    }
    post("/host/servers/{uuid}/access") {
        val s = state.hosted(p("uuid"))
        val reason = text("reason", "Reason")
        if (reason.length < 8) fail("Say a little more about why (8 characters or more).")
        s.access = s.access.copy(staff = true, control = true, console = true, files = true, backups = true, needReason = false)
        s.log("Staff access by ${state.me.user.name}: $reason")
        done("Access granted and logged.")
    }

    // ── offers ──

    get("/host/offers") { send(OffersResp(state.host.offers.map { it.offer })) }
    post("/host/offers/{uuid}/{answer}") {
        val o = state.host.offers.firstOrNull { it.offer.uuid == p("uuid") } ?: missing("offer")
        when (p("answer")) {
            "accept" -> { state.host.servers += o.server.also { it.owner = true }; state.host.offers.remove(o); done("${o.offer.name} is yours.") }
            "decline" -> { state.host.offers.remove(o); done("Offer declined.") }
            else -> missing("answer")
        }
    }
}

/** A name for a server from the body: 1 to 40 characters. */
private fun Call.serverName(): String {
    val name = text("name", "Name")
    if (name.length > 40) fail("Name must be 40 characters or fewer.")
    return name
}

/** A server only its owner may change. */
private fun StubState.owned(uuid: String): HostedServer =
    hosted(uuid).also { if (!it.owner) fail("Only the owner can do that.", 403) }

private fun HostedServer.backup(id: Int) = backups.firstOrNull { it.id == id } ?: missing("backup")

/** The backups that count towards the limit: failed ones don't. */
private fun HostedServer.kept() = backups.count { it.status != "failed" }

/**
 * Works a free server's time left out from its until as of now (a seeded duration such as "PT5H"
 * counts from the first read): whole hours rounded up, lapsed once it has passed, renewable in the
 * second half of its stretch. The card shows the same.
 */
private fun HostedServer.freshen() {
    val f = free ?: return
    val until = f.until?.let { runCatching { Instant.parse(it) }.getOrElse { _ -> Instant.now().plus(Duration.parse(it)) } }
    val ms = until?.let { Duration.between(Instant.now(), it).toMillis() } ?: 0
    val left = if (ms > 0) "${(ms + 3_599_999) / 3_600_000}h" else ""
    free = f.copy(until = until?.let(::iso), left = left, lapsed = ms <= 0, canRenew = ms <= f.hours * 1_800_000L)
    card = card.copy(freeLeft = left.ifEmpty { null })
}

/** Takes a new server's first month, [monthly] credits, from the balance; refused when it doesn't cover it. */
private fun StubState.charge(monthly: Int, name: String) {
    if (monthly > host.balance) fail("That costs $monthly credits a month and you have ${money(host.balance)}. Add credits first.")
    if (monthly > 0) credit(-monthly.toDouble(), "usage", "$name, first month")
}

private fun HostedServer.setState(st: String) {
    val running = st == "running"
    card = card.copy(state = st, stateLabel = st.replaceFirstChar { it.uppercase() }, tone = if (running) "on" else "")
    // A started server gets fixed figures here, not measured ones: cpu 12.5, and memory at 40% of
    // its plan's MB. For example, 2048 MB gives 2048 × 0.4 × 1048576 ≈ 859 million bytes. The disk
    // figure is kept from before. Any state other than "running" clears cpu and memory.
    stats = if (running) HostStats(cpu = 12.5, memBytes = card.memoryMb * 0.4 * 1048576, diskBytes = stats.diskBytes ?: 3.2e8)
        else HostStats(diskBytes = stats.diskBytes)
    if (!running) players = emptyList()
}

/** Appends a console line with the next sequence number. */
internal fun HostedServer.log(text: String) {
    logs = logs + LogLine((logs.maxOfOrNull { it.seq } ?: 0) + 1, System.currentTimeMillis(), text)
}

/** Changes one monitor through [f]; an unknown id is a 404. */
private fun StubState.monitor(id: Int, f: (MonitorDto) -> MonitorDto): MonitorDto {
    val m = host.monitors.monitors.firstOrNull { it.id == id } ?: missing("monitor")
    val n = f(m)
    host.monitors = host.monitors.copy(monitors = host.monitors.monitors.map { if (it.id == id) n else it })
    return n
}

/** Credits per hour: each running owned server's monthly cost over 730 hours. */
private fun StubState.perHour(): Double =
    host.servers.filter { it.owner && it.card.state == "running" && it.free == null }.sumOf { it.monthly / 730.0 }

/** The ledger's debits by day (UTC), for the 30 days up to today. */
private fun StubState.spendDays(): List<SpendDay> {
    val spent = host.ledger.filter { !it.credit && it.at != null }.groupBy { it.at!!.take(10) }
        .mapValues { (_, l) -> l.sumOf { it.amount.toDoubleOrNull() ?: 0.0 } }
    val today = LocalDate.now(ZoneOffset.UTC)
    return (29L downTo 0L).map { today.minusDays(it).toString() }.map { SpendDay(it, spent[it] ?: 0.0) }
}

private fun StubState.runway(): String? = perHour().takeIf { it > 0 }?.let { "about ${(host.balance / it / 24).toInt()} days" }

/** [p] priced in [cur]: the seed prices them in the base currency, converted at the state's rates. */
private fun StubState.priced(p: PacksResp, cur: String): PacksResp =
    p.copy(currency = cur, packs = p.packs.map { it.copy(price = price(it.price, p.base, cur), basePrice = it.basePrice?.let { b -> price(b, p.base, cur) }) })

/** The loopback address [host] names, or null: the stand-in contacts nothing beyond this machine. */
private fun loopback(host: String?): InetAddress? = when (host?.lowercase()?.removeSurrounding("[", "]")) {
    "localhost", "127.0.0.1" -> InetAddress.getByName("127.0.0.1")
    "::1" -> InetAddress.getByName("::1")
    else -> null
}

/** Sends a GET, or a POST of the JSON [body], to [url] on this machine and returns the status; anywhere else throws. */
private fun http(url: String, body: String? = null): Int {
    val u = URI(url)
    loopback(u.host) ?: throw IOException("${u.host} is unreachable from here.")
    val c = u.toURL().openConnection(Proxy.NO_PROXY) as HttpURLConnection
    c.connectTimeout = 2_000; c.readTimeout = 2_000; c.instanceFollowRedirects = false
    try {
        if (body != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.responseCode
    } finally { c.disconnect() }
}

/** Checks [m]'s target once: an HTTP request, a TCP connect or a ping, each on this machine only; throws when it's down. */
private fun StubState.probe(m: MonitorDto) {
    val target = if (m.kind == "server") host.servers.firstOrNull { it.card.name == m.server }?.card?.address.orEmpty() else m.target
    when (m.kind) {
        "http" -> http(target).let { if (it >= 400) throw IOException("HTTP $it") }
        "ping" -> (loopback(target) ?: throw IOException("$target is unreachable from here.")).isReachable(2_000)
            .let { if (!it) throw IOException("No answer.") }
        else -> {
            val hostName = target.substringBeforeLast(':')
            val port = target.substringAfterLast(':').toIntOrNull() ?: throw IOException("No port in “$target”.")
            val at = loopback(hostName) ?: throw IOException("$hostName is unreachable from here.")
            Socket(Proxy.NO_PROXY).use { it.connect(InetSocketAddress(at, port), 2_000) }
        }
    }
}

/** A 12-character id of lowercase letters and digits, like the live server's. */
private fun newUuid(): String {
    val rng = SecureRandom()
    return (1..12).map { "abcdefghijklmnopqrstuvwxyz0123456789"[rng.nextInt(36)] }.joinToString("")
}

/** A Checkout in Stripe's test mode: a test publishable key and a client secret. */
internal fun checkout(mode: String, amount: String, currency: String) = Checkout(
    ok = true, mode = mode, clientSecret = "pi_stub_${randomId(9)}_secret_${randomId(12)}",
    publishableKey = "pk_test_stub000000000000000000000000", amount = amount, currency = currency,
)
