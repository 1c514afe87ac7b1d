// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend: it keeps everything in memory, seeded from seed.json beside it.
package link.vantry.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import link.vantry.app.Done
import link.vantry.app.TokenResp

/** What a handler answers: a status, a JSON (or plain) body, and a redirect target when set. */
class Reply(val status: Int, val text: String, val location: String? = null, val bytes: ByteArray? = null)

/** Thrown by a handler to answer with [status] and [body] instead of its normal reply. */
class Refuse(val status: Int, val body: JsonObject) : RuntimeException(body.toString(), null, false, false)

/** Encodes [v] with the app's own DTO serializer. */
inline fun <reified T> send(v: T, status: Int = 200) = Reply(status, StubServer.json.encodeToString(v))

/** The Done shape a mutating call answers on success. */
fun done(message: String) = send(Done(ok = true, message = message))

/** A bad input: `{"ok":false,"error":…}` with a 400. */
fun fail(error: String, status: Int = 400): Nothing =
    throw Refuse(status, buildJsonObject { put("ok", false); put("error", error) })

/** An unknown id: `{"error":…}` with a 404. */
fun missing(what: String): Nothing = throw Refuse(404, buildJsonObject { put("error", "No such $what.") })

/** A fresh random id, URL-safe. */
fun randomId(bytes: Int = 24): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(SecureRandom()::nextBytes))

/** Now as an ISO-8601 instant with milliseconds and a Z, the one shape the app reads (ago(), dueText()). */
fun now(): String = inHours(0)

/** [hours] (plus [seconds]) from now, in the shape of [now]. */
fun inHours(hours: Long, seconds: Long = 0): String = iso(Instant.now().plusSeconds(hours * 3600 + seconds))

/** [at] as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (Instant.toString() drops a zero fraction, which the app can't read). */
fun iso(at: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(at)

/**
 * One request, as a handler sees it: the path's named parts, the query, the JSON body and the
 * bearer token it carried.
 */
class Call(
    val method: String,
    private val parts: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val token: String?,
    /** The request's User-Agent and the address it came from. */
    val agent: String? = null,
    val address: String? = null,
) {
    val state: StubState get() = StubServer.state

    /** A named part of the path, e.g. p("id") for "/servers/{id}". */
    fun p(name: String): String = parts.getValue(name)
    /** A named part of the path that must be a number; anything else is an unknown id. */
    fun n(name: String): Int = p(name).toIntOrNull() ?: missing(name)

    /** A body value as text; numbers and booleans come back as their text. */
    fun str(k: String): String? = (body[k] as? JsonPrimitive)?.contentOrNull
    /** A body value that must not be blank; [label] names it in the error. */
    fun text(k: String, label: String): String =
        str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: fail("$label can’t be blank.")
    fun bool(k: String): Boolean = (body[k] as? JsonPrimitive)?.booleanOrNull ?: false
    /** A body value that must be a whole number (sent as a number or as text) within [range]. */
    fun int(k: String, label: String, range: IntRange = Int.MIN_VALUE..Int.MAX_VALUE): Int {
        val v = str(k)?.trim()?.toIntOrNull() ?: fail("$label must be a whole number.")
        if (v !in range) fail("$label must be between ${range.first} and ${range.last}.")
        return v
    }

    /**
     * Sensitive actions pass only while this token's confirm is fresh (15 minutes after /confirm);
     * else they answer `{"ok":false,"confirm":true,…}`.
     */
    fun confirmed() {
        val until = token?.let { state.fresh[it] } ?: 0L
        if (until < System.currentTimeMillis()) throw Refuse(403, buildJsonObject {
            put("ok", false); put("confirm", true); put("error", "Confirm it’s you.")
        })
    }
}

/** One route: a method, a path pattern with {named} parts, and its handler. */
class Route(val method: String, pattern: String, val open: Boolean, val handler: Call.() -> Reply) {
    val regex = Regex("^" + pattern.replace(Regex("\\{(\\w+)}"), "(?<$1>[^/]+)") + "$")
    val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
}

/** Collects routes; the area files (Guild, Host, Account, Public) each add theirs. */
class Router {
    val routes = mutableListOf<Route>()
    fun get(pattern: String, open: Boolean = false, h: Call.() -> Reply) { routes += Route("GET", pattern, open, h) }
    fun post(pattern: String, open: Boolean = false, h: Call.() -> Reply) { routes += Route("POST", pattern, open, h) }
}

/**
 * The stand-in server: HTTPS on localhost with stubs/server/localhost.p12, answering /app/login,
 * /ads/verify and every /api/app/v1 path the app's Api calls. One per JVM.
 */
object StubServer {
    /** Api's Json settings, plus encodeDefaults so replies spell out ok:false and the like. */
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; explicitNulls = false; encodeDefaults = true }

    private const val PREFIX = "/api/app/v1"
    private val lock = Any()
    private var server: HttpsServer? = null

    /** The in-memory state; replaced whole by [reset]. Read it inside [read] from other threads. */
    @Volatile lateinit var state: StubState
        private set

    /** The port the server listens on, once started. */
    var port = 0
        private set

    private val router = Router().apply { coreRoutes(); guildRoutes(); hostRoutes(); accountRoutes(); publicRoutes() }

    /**
     * The running server's handles, kept in the JVM's system properties so that a copy of this
     * object loaded by another class loader (Robolectric's sandbox, a plain JUnit test) finds the
     * one server rather than binding the port again: [0] resets, [1] issues a token, [2] takes
     * "on", "off" or "required" for the update, [3] is the port.
     */
    private const val HANDLES = "vantry.stub.handles"
    @Suppress("UNCHECKED_CAST")
    private val otherLoaderHandles: Array<Any>? get() = (System.getProperties()[HANDLES] as? Array<Any>)?.takeIf { server == null }

    /** Starts the server once per JVM; a second call (any port, any class loader) is a no-op. */
    fun start(port: Int = System.getProperty("vantry.port")?.toInt() ?: 8443) = synchronized(System.getProperties()) {
        if (server != null) return@synchronized
        (System.getProperties()[HANDLES] as? Array<*>)?.let { this.port = it[3] as Int; return@synchronized }
        if (!::state.isInitialized) reset()
        val s = HttpsServer.create(InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0)
        s.httpsConfigurator = HttpsConfigurator(tls())
        s.createContext("/") { ex -> answer(ex) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.start()
        server = s
        this.port = port
        System.getProperties()[HANDLES] = arrayOf<Any>(Runnable { reset() }, java.util.function.Supplier { issueToken() },
            java.util.function.Consumer<String> { offerUpdate(it != "off", it == "required") }, port)
    }

    /** Stops the server (tests rarely need to; the threads are daemons). */
    fun stop() = synchronized(System.getProperties()) {
        server?.let { it.stop(0); System.getProperties().remove(HANDLES) }
        server = null
    }

    /** Re-seeds all state from seed.json: sign-ins, tokens and confirms are dropped too. */
    fun reset() {
        otherLoaderHandles?.let { (it[0] as Runnable).run(); return }
        synchronized(lock) { state = StubState.load() }
    }

    /**
     * Runs [block] on the state under the server's lock, e.g. to read or tweak it from a test. Only
     * in the class loader that started the server: another one's copy has state of its own.
     */
    fun <T> read(block: (StubState) -> T): T = synchronized(lock) { block(state) }

    /** Issues a token as a finished sign-in would, for tests that skip the login dance. */
    @Suppress("UNCHECKED_CAST")
    fun issueToken(): String = otherLoaderHandles?.let { (it[1] as java.util.function.Supplier<String>).get() } ?: read { it.signIn() }

    /** Publishes the seed's latest APK (offered to older versions; [required] makes it a must) or withdraws it. */
    @Suppress("UNCHECKED_CAST")
    fun offerUpdate(on: Boolean, required: Boolean = false) {
        val how = if (!on) "off" else if (required) "required" else "on"
        otherLoaderHandles?.let { (it[2] as java.util.function.Consumer<String>).accept(how); return }
        read { it.update = it.update.copy(available = on, required = on && required) }
    }

    /** The key store, from the class path (test resources) or the stubs/server folder. */
    private fun tls(): SSLContext {
        val ks = KeyStore.getInstance("PKCS12")
        val stream = StubServer::class.java.getResourceAsStream("/localhost.p12")
            ?: listOfNotNull("stubs/server/localhost.p12", System.getProperty("javax.net.ssl.trustStore"))
                .map(::File).first { it.name == "localhost.p12" && it.exists() }.inputStream()
        stream.use { ks.load(it, "vantry".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, "vantry".toCharArray())
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private fun answer(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes().decodeToString()
            synchronized(lock) { dispatch(ex, body) }
        } catch (r: Refuse) {
            Reply(r.status, r.body.toString())
        } catch (e: Exception) {
            Reply(500, buildJsonObject { put("error", "Stand-in server error: $e") }.toString())
        }
        val bytes = reply.bytes ?: reply.text.toByteArray()
        ex.responseHeaders.add("Content-Type", when {
            reply.bytes != null -> "application/vnd.android.package-archive"
            reply.text.startsWith("{") -> "application/json; charset=utf-8"
            else -> "text/plain; charset=utf-8"
        })
        reply.location?.let { ex.responseHeaders.add("Location", it) }
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun dispatch(ex: HttpExchange, raw: String): Reply {
        val path = ex.requestURI.path
        val query = parseQuery(ex.requestURI.rawQuery)
        when {
            path == "/app/login" -> return login(query)
            path == "/ads/verify" -> return adsVerify(query)
            path == state.update.latest?.url -> return Reply(200, "", bytes = apk())
        }
        if (!path.startsWith("$PREFIX/")) missing("page")
        val sub = path.removePrefix(PREFIX)
        val hits = router.routes.mapNotNull { r -> r.regex.matchEntire(sub)?.let { r to it } }
        if (hits.isEmpty()) missing("path")
        val (route, m) = hits.firstOrNull { it.first.method == ex.requestMethod }
            ?: throw Refuse(405, buildJsonObject { put("error", "Method not allowed.") })
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (!route.open && (token == null || token !in state.tokens))
            throw Refuse(401, buildJsonObject { put("error", "Sign in again.") })
        val body = if (raw.isBlank()) JsonObject(emptyMap())
            else runCatching { json.parseToJsonElement(raw).jsonObject }.getOrElse { fail("That wasn’t JSON.") }
        val parts = route.names.associateWith { URLDecoder.decode(m.groups[it]!!.value, "UTF-8") }
        return Call(ex.requestMethod, parts, query, body, token, ex.requestHeaders.getFirst("User-Agent"),
            ex.remoteAddress.address.hostAddress).(route.handler)()
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { kv -> kv.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(kv.substringAfter('=', ""), "UTF-8") }

    /** GET /app/login?state&challenge: remembers the challenge under a new code, redirects to the app. */
    private fun login(q: Map<String, String>): Reply {
        val st = q["state"]?.takeIf { it.isNotEmpty() } ?: return Reply(400, "Missing state.")
        val challenge = q["challenge"]?.takeIf { it.isNotEmpty() } ?: return Reply(400, "Missing challenge.")
        val code = randomId(18)
        state.logins[code] = challenge
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        return Reply(302, "", location = "vantry://auth?code=${enc(code)}&state=${enc(st)}")
    }

    /**
     * GET /ads/verify?custom_data=<reward token>&reward_amount=N: the ad network's server-side
     * verification. Credits the user the token was issued to what the stand-in offers for a video
     * (what the app shows), once per token; no bearer needed.
     */
    private fun adsVerify(q: Map<String, String>): Reply {
        val t = q["custom_data"] ?: fail("Missing custom_data.")
        val used = state.rewardTokens[t] ?: missing("reward token")
        if (used) fail("That reward was already given.", 409)
        state.rewardTokens[t] = true
        val amount = state.host.rewards.credits
        state.credit(amount, "reward", "Watched a video")
        state.host.rewards = state.host.rewards.copy(today = state.host.rewards.today + 1)
        return done("Credited $amount.")
    }

    /** Sign-in, sign-out and the confirm gate. */
    private fun Router.coreRoutes() {
        post("/token", open = true) {
            val code = str("code").orEmpty()
            val verifier = str("verifier").orEmpty()
            val challenge = state.logins.remove(code)
                ?: return@post send(TokenResp(error = "That sign-in code isn’t valid. Try again."), 400)
            if (s256(verifier) != challenge) return@post send(TokenResp(error = "That sign-in didn’t match. Try again."), 400)
            send(TokenResp(ok = true, token = state.signIn(agent, address)))
        }
        post("/logout") {
            state.signOut(token!!)
            done("Signed out.")
        }
        post("/confirm") {
            val code = str("code")?.trim()?.takeIf { it.isNotEmpty() }
            val pw = str("password")?.takeIf { it.isNotEmpty() }
            val s = state
            val ok = when {
                pw != null -> s.password != null && pw == s.password
                code != null -> s.totpSecret?.let { Totp.check(it, code) } == true
                // Nothing to check against: a plain sign-in is all this account has.
                else -> s.password == null && s.totpSecret == null
            }
            if (!ok) fail(if (pw != null) "That password isn’t right." else "That code isn’t right.")
            s.fresh[token!!] = System.currentTimeMillis() + 15 * 60_000
            done("Confirmed for 15 minutes.")
        }
    }

    /**
     * The offered update's APK: [size] bytes of filler, the same every time, so its size and
     * sha256 can be put in /update's answer (see [StubState.load]).
     */
    fun apk(size: Int = state.update.latest?.size?.toInt() ?: 0): ByteArray =
        ByteArray(size) { i -> "A stand-in APK, not an app.\n".let { it[i % it.length] }.code.toByte() }

    /** base64url, no padding, of SHA-256 over the verifier's ASCII bytes (RFC 7636 S256). */
    fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
}

/** Starts the stand-in on vantry.port (default 8443) and keeps running, for manual checks. */
fun main() {
    StubServer.start()
    println("Stand-in API server on https://localhost:${StubServer.port}")
    Thread.currentThread().join()
}
