// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file answers the account paths: /me, /security, /protect, /premium, /referrals and
// /me/… (reminders, playlists, standing, appeals), and holds the 2-step code maths.
package link.vantry.stub

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import link.vantry.app.*

internal fun Router.accountRoutes() {
    get("/me") {
        send(state.me.copy(security = state.protection(), premium = state.premium.mine != null))
    }

    // ── security ──

    get("/security") {
        val s = state
        val mine = s.tokens[token]
        send(SecurityResp(s.sessions.map { it.copy(current = it.handle == mine) }, s.alerts, s.revokeAlerts, s.hostile30,
            s.protection(), s.passkeys.map { PasskeyDto(it.id, it.name, it.synced, it.createdAt, it.lastUsedAt) }, s.events,
            SecurityLinks("/security", "/account/protect", "/security/export")))
    }
    post("/security/sessions/{handle}/revoke") {
        val h = p("handle")
        if (state.sessions.none { it.handle == h }) missing("session")
        state.tokens.filterValues { it == h }.keys.toList().forEach(state::signOut)
        state.sessions = state.sessions.filter { it.handle != h }
        state.event("revoke", "Signed a session out")
        done("Signed out.")
    }
    post("/security/revoke-others") {
        confirmed()
        val mine = state.tokens[token]
        state.tokens.filterKeys { it != token }.keys.toList().forEach(state::signOut)
        val gone = state.sessions.count { it.handle != mine }
        state.sessions = state.sessions.filter { it.handle == mine }
        state.event("revoke", "Signed out everywhere else")
        done("Signed out $gone other session${if (gone == 1) "" else "s"}.")
    }
    post("/security/alerts") {
        state.alerts = state.alerts.copy(on = bool("login"), chosen = true)
        state.revokeAlerts = bool("revoke")
        done("Alerts saved.")
    }

    // ── protect: password, 2-step, passkeys ──

    get("/protect") {
        val s = state
        send(ProtectResp(s.password != null, s.passwordSetAt, s.totpSecret != null, s.protection().mfa, s.recovery.size,
            s.passkeys, 10, s.pendingTotp?.let { Totp.setup(it, s.me.user.name) }, s.staffNeedsMfa, s.email,
            confirmWith = if (s.totpSecret != null) "code" else if (s.password != null) "password" else null,
            fresh = (s.fresh[token] ?: 0L) > System.currentTimeMillis(), freshMinutes = 15))
    }
    post("/protect/password") {
        val pw = str("password").orEmpty()
        if (pw.length < 8) fail("Use at least 8 characters.")
        if (pw.length > 200) fail("Use 200 characters or fewer.")
        if (pw != str("password2")) fail("The two passwords don’t match.")
        val had = state.password != null
        state.password = pw
        state.passwordSetAt = now()
        // Setting it signs out every other session, as the screen says.
        state.tokens.filterKeys { it != token }.keys.toList().forEach(state::signOut)
        state.sessions = state.sessions.filter { it.handle == state.tokens[token] }
        state.event("password", if (had) "Changed the password" else "Set a password")
        done(if (had) "Password changed." else "Password set.")
    }
    post("/protect/password/remove") {
        if (state.password == null) fail("There’s no password to remove.")
        confirmed()
        state.password = null
        state.passwordSetAt = null
        state.event("password", "Removed the password")
        done("Password removed.")
    }
    post("/protect/totp/start") {
        if (state.totpSecret != null) fail("2-step codes are already on.")
        state.pendingTotp = Totp.newSecret()
        done("Scan the code with your authenticator app, then enter a code from it.")
    }
    post("/protect/totp/cancel") {
        state.pendingTotp = null
        done("Setup cancelled.")
    }
    post("/protect/totp/enable") {
        val secret = state.pendingTotp ?: fail("Start 2-step setup first.")
        if (!Totp.check(secret, str("code").orEmpty())) fail("That code isn’t right. Check your app’s clock.")
        state.totpSecret = secret
        state.pendingTotp = null
        state.recovery = Totp.recoveryCodes()
        state.event("mfa", "Turned on 2-step codes")
        send(CodesResp(ok = true, message = "2-step codes are on. Keep these recovery codes safe.", codes = state.recovery))
    }
    post("/protect/recovery") {
        val secret = state.totpSecret ?: fail("2-step codes are off.")
        if (!Totp.check(secret, str("code").orEmpty())) fail("That code isn’t right.")
        state.recovery = Totp.recoveryCodes()
        state.event("mfa", "Made new recovery codes")
        send(CodesResp(ok = true, message = "New recovery codes made. The old ones no longer work.", codes = state.recovery))
    }
    post("/protect/totp/disable") {
        val secret = state.totpSecret ?: fail("2-step codes are off.")
        confirmed()
        val code = str("code")?.trim().orEmpty()
        // A 6-digit code from the app, or one recovery code (used up).
        val recovery = state.recovery.firstOrNull { it.equals(code, ignoreCase = true) }
        if (!Totp.check(secret, code) && recovery == null) fail("That code isn’t right.")
        state.totpSecret = null
        state.recovery = emptyList()
        state.event("mfa", "Turned off 2-step codes")
        done("2-step codes are off.")
    }
    post("/protect/passkeys/{k}/remove") {
        val k = n("k")
        if (state.passkeys.none { it.id == k }) missing("passkey")
        state.passkeys = state.passkeys.filter { it.id != k }
        state.event("passkey", "Removed a passkey")
        done("Passkey removed.")
    }

    // ── premium, referrals ──

    get("/premium") {
        val pr = state.premium
        val cur = query["cur"] ?: pr.currency
        if (pr.currencies.none { it.code == cur }) fail("Unknown currency “$cur”.")
        send(pr.copy(currency = cur, plans = pr.plans.map { it.copy(price = state.price(it.price, pr.currency, cur)) }))
    }
    post("/premium/buy") {
        val pr = state.premium
        if (!pr.checkout) fail("Checkout isn’t open right now.")
        val plan = pr.plans.firstOrNull { it.id == str("plan") } ?: fail("Pick a plan.")
        if (plan.soldOut) fail("${plan.label} is sold out.")
        val cur = str("currency")?.takeIf { c -> pr.currencies.any { it.code == c } } ?: fail("Pick a currency.")
        val forWhat = when (str("scope")) {
            "user" -> "Premium for you"
            "server" -> "Premium for " + (pr.servers.firstOrNull { it.id == str("guildId") }?.name ?: fail("Pick a server."))
            else -> fail("Pick who it’s for.")
        }
        send(checkout(if (plan.per.isEmpty()) "payment" else "subscription", state.price(plan.price, pr.currency, cur), cur)
            .copy(recurring = plan.per.isNotEmpty(), forWhat = forWhat, plan = plan.label))
    }
    post("/premium/stop") { premiumCancelled(true) }
    post("/premium/resume") { premiumCancelled(false) }
    post("/premium/requests/{r}/cancel") {
        val r = n("r")
        val req = state.premium.requests.firstOrNull { it.id == r } ?: missing("request")
        if (req.status != "pending") fail("That request isn’t waiting any more.")
        state.premium = state.premium.copy(requests = state.premium.requests.map { if (it.id == r) it.copy(status = "cancelled") else it })
        done("Request cancelled.")
    }
    get("/referrals") { send(state.referrals) }
    post("/referrals/spend") {
        val ref = state.referrals
        val days = int("days", "Days", 1..maxOf(1, ref.balance))
        if (days > ref.balance) fail("You have ${ref.balance} days to spend.")
        val target = ref.targets.firstOrNull { it.id == str("target") } ?: fail("Pick where the days go.")
        // The days go on top of the premium there (from now, if it has run out).
        val pr = state.premium
        fun later(until: String?) = iso(maxOf(Instant.now(), until?.let(Instant::parse) ?: Instant.EPOCH).plus(Duration.ofDays(days.toLong())))
        state.premium = if (target.id == "me") pr.copy(mine = (pr.mine ?: MyPremium(plan = "Referral days")).let { it.copy(until = later(it.until)) })
            else pr.copy(servers = pr.servers.map { if (it.id == target.id) it.copy(premium = true, until = later(it.until)) else it })
        state.referrals = ref.copy(balance = ref.balance - days,
            history = listOf(RefHistory("Spent on premium", target.name, days, now())) + ref.history)
        done("$days day${if (days == 1) "" else "s"} of premium added to ${target.name}.")
    }

    // ── yours alone ──

    get("/me/reminders") { send(state.reminders) }
    post("/me/reminders") {
        val text = text("text", "Reminder")
        if (text.length > 300) fail("Reminders must be 300 characters or fewer.")
        val due = due(text("when", "When")) ?: fail("Try a time like 10m, 2h, 1d or 2030-01-31T09:00:00Z.")
        val r = state.reminders
        state.reminders = r.copy(active = (r.active + ReminderDto(state.nextId(), text, due, "Direct message")).sortedBy { it.due })
        done("I’ll remind you.")
    }
    post("/me/reminders/{r}/cancel") {
        val id = n("r")
        val r = state.reminders
        val hit = r.active.firstOrNull { it.id == id } ?: missing("reminder")
        state.reminders = r.copy(active = r.active - hit, recent = listOf(hit) + r.recent)
        done("Reminder cancelled.")
    }
    get("/me/playlists") { send(PlaylistsResp(state.playlists)) }
    post("/me/playlists/delete") {
        val name = text("name", "Playlist")
        if (state.playlists.none { it.name == name }) missing("playlist")
        state.playlists = state.playlists.filter { it.name != name }
        done("Deleted “$name”.")
    }
    get("/me/standing") { send(state.standing) }
    get("/me/appeals") { send(state.appeals) }
    post("/me/appeals") {
        val a = state.appeals
        val server = a.servers.firstOrNull { it.id == str("guildId") } ?: missing("server")
        if (!server.canAppeal) fail(server.why ?: "You can’t appeal there.")
        val reason = text("reason", "Reason")
        if (reason.length < a.min) fail("Say a little more: at least ${a.min} characters.")
        if (reason.length > a.max) fail("Keep it to ${a.max} characters.")
        state.appeals = a.copy(
            servers = a.servers.map { if (it === server) it.copy(canAppeal = false, why = "Your appeal is waiting for an answer.") else it },
            appeals = listOf(AppealDto(state.nextId(), server.name, "pending", "Waiting", "busy", reason, at = now())) + a.appeals)
        done("Appeal sent.")
    }
}

/** What protects the account, as /me and /security report it. */
internal fun StubState.protection() = SecurityDto(
    mfa = totpSecret != null || passkeys.isNotEmpty(), passkey = passkeys.isNotEmpty(),
    totp = totpSecret != null, password = password != null,
)

/** Adds a security event at the top of the list. */
private fun StubState.event(kind: String, label: String) {
    events = listOf(EventDto(nextId(), kind, label, "on", ip = "127.0.0.1", device = "Android app", at = now())) + events
}

/** Stops premium at once, or resumes one that won't renew, for the user (scope user) or one server (scope server, guildId). */
private fun Call.premiumCancelled(cancel: Boolean): Reply {
    val pr = state.premium
    val word = if (cancel) "stopped" else "resumed"
    when (str("scope")) {
        "user" -> {
            val mine = pr.mine ?: fail("You don’t have premium.")
            if (mine.cancelled == cancel) fail("Premium is already $word.")
            state.premium = pr.copy(mine = if (cancel) null else mine.copy(cancelled = false))
        }
        "server" -> {
            val srv = pr.servers.firstOrNull { it.id == str("guildId") } ?: missing("server")
            if (!srv.premium) fail("${srv.name} doesn’t have premium.")
            if (srv.cancelled == cancel) fail("Premium is already $word there.")
            state.premium = pr.copy(servers = pr.servers.map {
                if (it !== srv) it else if (cancel) it.copy(premium = false, until = null) else it.copy(cancelled = false)
            })
        }
        else -> fail("Pick who it’s for.")
    }
    return done(if (cancel) "Premium ended." else "Premium will renew.")
}

/** [price] (e.g. "£3.99", in [from]) in [to] by the seed's rates, with [to]'s sign. */
internal fun StubState.price(price: String, from: String, to: String): String =
    java.util.Currency.getInstance(to).getSymbol(java.util.Locale.US) +
        money(price.filter { it.isDigit() || it == '.' }.toDouble() / rates.getValue(from) * rates.getValue(to))

/** "10m", "in 2h", "1d" (or "30s", "1w") from now, or an ISO instant; null when unreadable. */
private fun due(w: String): String? {
    val m = Regex("^(?:in\\s+)?(\\d{1,6})\\s*([smhdw])$").matchEntire(w.trim().lowercase())
    val at = if (m != null) {
        val n = m.groupValues[1].toLong()
        val unit = mapOf("s" to 1L, "m" to 60L, "h" to 3600L, "d" to 86400L, "w" to 604800L).getValue(m.groupValues[2])
        Instant.now().plus(Duration.ofSeconds(n * unit))
    } else runCatching { Instant.parse(w.trim()) }.getOrNull()?.takeIf { it.isAfter(Instant.now()) } ?: return null
    return iso(at)
}

/** RFC 6238 codes (HMAC-SHA1, 30 s step, 6 digits) and what 2-step setup hands out. */
object Totp {
    private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /** A new 160-bit secret in base32. */
    fun newSecret(): String = base32(ByteArray(20).also(SecureRandom()::nextBytes))

    /** The code for [secret] at [timeMs] (now by default); tests use it to answer a prompt. */
    fun code(secret: String, timeMs: Long = System.currentTimeMillis()): String = at(secret, timeMs / 30_000)

    /** True when [code] matches the step now, or the step before or after. */
    fun check(secret: String, code: String): Boolean {
        val c = code.trim().replace(" ", "")
        if (!Regex("^\\d{6}$").matches(c)) return false
        val step = System.currentTimeMillis() / 30_000
        return (-1..1).any { at(secret, step + it) == c }
    }

    private fun at(secret: String, counter: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(unbase32(secret), "HmacSHA1")) }
        val h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array())
        val o = h[h.size - 1].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    /** The secret, its otpauth URL, and a grid drawn from the URL (a stand-in, not a real QR code). */
    fun setup(secret: String, account: String): TotpSetup {
        val url = "otpauth://totp/localhost:${java.net.URLEncoder.encode(account, "UTF-8").replace("+", "%20")}" +
            "?secret=$secret&issuer=localhost&algorithm=SHA1&digits=6&period=30"
        return TotpSetup(secret, url, grid(url))
    }

    /** Ten single-use recovery codes like "abcd-efgh". */
    fun recoveryCodes(): List<String> {
        val rng = SecureRandom()
        val abc = "abcdefghjkmnpqrstuvwxyz23456789"
        return List(10) { (1..9).joinToString("") { i -> if (i == 5) "-" else abc[rng.nextInt(abc.length)].toString() } }
    }

    /** A 25×25 grid of bits of SHA-256 chained over [text]: the same URL always draws the same grid. */
    private fun grid(text: String, size: Int = 25): QrGrid {
        val md = MessageDigest.getInstance("SHA-256")
        var block = md.digest(text.toByteArray())
        val bits = StringBuilder()
        while (bits.length < size * size) {
            block.forEach { b -> bits.append(Integer.toBinaryString((b.toInt() and 0xff) + 256).substring(1)) }
            block = md.digest(block)
        }
        return QrGrid(size, bits.substring(0, size * size))
    }

    private fun base32(bytes: ByteArray): String {
        val sb = StringBuilder()
        var buf = 0; var n = 0
        for (b in bytes) {
            buf = (buf shl 8) or (b.toInt() and 0xff); n += 8
            while (n >= 5) { sb.append(B32[(buf shr (n - 5)) and 31]); n -= 5 }
        }
        if (n > 0) sb.append(B32[(buf shl (5 - n)) and 31])
        return sb.toString()
    }

    private fun unbase32(s: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buf = 0; var n = 0
        for (ch in s.uppercase().filter { it != '=' && it != ' ' }) {
            buf = (buf shl 5) or B32.indexOf(ch).also { require(it >= 0) { "not base32" } }; n += 5
            if (n >= 8) { out.write((buf shr (n - 8)) and 0xff); n -= 8 }
        }
        return out.toByteArray()
    }
}
