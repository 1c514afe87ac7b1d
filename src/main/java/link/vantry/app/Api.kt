/*
 * Wraps a JSON-over-HTTP API under /api/app/v1. Every public method builds a path and goes through
 * get or post into call, which runs OkHttp on the IO dispatcher, attaches the stored token and
 * turns transport and status failures into ApiError. Reads decode the body directly. Most writes
 * pass allowError = true and then let the server's own ok, error, message and confirm fields
 * decide between returning and throwing, mostly through act, codes and checkout. File operations
 * are asynchronous: fileJob posts a job, then polls it until the node answers. A 401 from any call
 * clears the shared TokenStore before the error is thrown.
 */
package link.vantry.app

import android.net.Uri
import android.os.Build
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client for the app/v1 API. Requests run on the IO dispatcher and carry the stored token as a
 * bearer; a 401 clears it.
 */
class Api(private val store: TokenStore) {

    /** The API's address: the system property vantry.api when set, else the live server. */
    val base = System.getProperty("vantry.api") ?: "https://app.example"
    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding. coerceInputValues
     * uses a property's default when the body carries null or an unknown enum value for a
     * non-nullable property. With explicitNulls = false, a missing nullable property decodes as
     * null. This instance is public and also decodes file job results.
     */
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; explicitNulls = false }

    /**
     * callTimeout caps the whole exchange at 45 s, so a slow call ends as an IOException and
     * reaches the generic connection error in call.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .build()

    /**
     * Built once, when the Api is constructed, from the device's Android release and model.
     */
    private val ua = "CorvelApp/3.6.0 (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    /**
     * Media type for every POST body. GET requests carry no body.
     */
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    // ───── transport ──────────────────────────────────────────────────────────────────────

    suspend fun <T> get(path: String, d: DeserializationStrategy<T>): T =
        json.decodeFromString(d, call("GET", path, null, allowError = false).second)

    /**
     * With allowError = true, a non-2xx body is still decoded into T, so T has to accept the
     * server's error shape as well as its success shape.
     */
    suspend fun <T> post(
        path: String, body: JsonObject?, d: DeserializationStrategy<T>, allowError: Boolean = false,
    ): T = json.decodeFromString(d, call("POST", path, body, allowError).second)

    /**
     * Returns the status code and raw body text. get and post keep only the text, and logout
     * ignores both.
     */
    private suspend fun call(
        method: String, path: String, body: JsonObject?, allowError: Boolean,
    ): Pair<Int, String> = withContext(Dispatchers.IO) {
        // The URL is plain concatenation: path must start with "/" and carry any query string
        // already encoded. For example, "/me" becomes base + "/api/app/v1/me".
        val req = Request.Builder()
            .url("$base/api/app/v1$path")
            .header("User-Agent", ua)
            .header("Accept", "application/json")
            .apply {
                // The token is read on every request, so after a 401 has cleared the store, later
                // requests go out without an Authorization header.
                store.token?.let { header("Authorization", "Bearer $it") }
                // A POST with a null body still sends "{}", so the server always receives a JSON
                // object.
                if (method == "POST") post((body ?: JsonObject(emptyMap())).toString().toRequestBody(jsonType))
                else get()
            }
            .build()
        // execute blocks the thread, which is why the whole call runs inside
        // withContext(Dispatchers.IO).
        val (code, text) = try {
            // use closes the response after the body is read. A missing body becomes an empty
            // string, not null.
            http.newCall(req).execute().use { it.code to (it.body?.string().orEmpty()) }
        } catch (e: IOException) {
            // Every IOException, timeouts included, becomes the same friendly message and the
            // original exception is dropped. Other exception types propagate unchanged.
            throw ApiError("Can’t reach Corvel. Check your connection and try again.")
        }
        // This check runs before allowError is looked at, so even allowError callers throw on a
        // 401 and the store is cleared.
        if (code == 401) {
            store.clear()
            throw ApiError("You’ve been signed out. Sign in again.", status = 401, signedOut = true)
        }
        // Callers that pass allowError get every status back and judge the body themselves.
        if (code !in 200..299 && !allowError) {
            // The server's own error message when it sends one, else a generic one.
            val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
            // runCatching on the line above leaves obj null when the body is not a JSON object,
            // for example an HTML error page, and that falls through to the generic messages.
            val msg = obj?.get("error")?.jsonPrimitive?.contentOrNull
            // contentOrNull gives "true" for both the JSON boolean true and the string "true", so
            // either form sets the confirm flag.
            val needsConfirm = obj?.get("confirm")?.jsonPrimitive?.contentOrNull == "true"
            // Worked cases: 503 with no error field gives the "had a problem" text, 404 gives
            // "That didn’t work (404).", and any body with an error string uses that string.
            throw ApiError(
                msg ?: if (code >= 500) "Corvel had a problem. Try again in a moment."
                       else "That didn’t work ($code).",
                status = code, confirm = needsConfirm,
            )
        }
        // Reached only for 2xx responses, or for any status other than 401 when allowError is set.
        code to text
    }

    // ───── cookie, identity ───────────────────────────────────────────────────────────────

    /** Trades the sign-in code and verifier for a token. */
    suspend fun exchange(code: String, verifier: String): String {
        // allowError lets an error body decode into TokenResp, so a refused code arrives as a null
        // token plus an error field rather than as an exception.
        val r = post("/token", buildJsonObject { put("code", code); put("verifier", verifier) },
            TokenResp.serializer(), allowError = true)
        // The token is returned to the caller and is not written to the store here.
        return r.token ?: throw ApiError(r.error ?: "That sign-in didn’t work. Try again.")
    }

    /** Tells the server, then always clears the local token, even if the call fails. */
    suspend fun logout() {
        // allowError ignores the status, and runCatching swallows the thrown ApiError, so
        // store.clear() below always runs.
        runCatching { call("POST", "/logout", null, allowError = true) }
        store.clear()
    }

    /**
     * A 401 here clears the token like any other call.
     */
    suspend fun me() = get("/me", Me.serializer())

    // ───── Discord servers ────────────────────────────────────────────────────────────────

    suspend fun servers() = get("/servers", ServersResp.serializer())
    /**
     * Ids and keys are put into the path as given.
     */
    suspend fun server(id: String) = get("/servers/$id", ServerResp.serializer())
    suspend fun feature(id: String, key: String) =
        get("/servers/$id/features/$key", FeatureResp.serializer())

    /**
     * The values object is nested under "values". allowError makes a rejected save come back
     * inside FeatureResp instead of being thrown.
     */
    suspend fun saveFeature(id: String, key: String, values: JsonObject) =
        post("/servers/$id/features/$key", buildJsonObject { put("values", values) },
            FeatureResp.serializer(), allowError = true)

    /**
     * Shared path for write actions that return Done. If ok is false, it throws with the server's
     * error, else its message, else a fallback, and carries the confirm flag. For example,
     * {"ok":false,"confirm":true} throws ApiError("That didn’t work.", confirm = true). On success
     * it returns the server's message or "Done.". The default body is an empty object.
     */
    private suspend fun act(path: String, body: JsonObject = JsonObject(emptyMap())): String {
        val r = post(path, body, Done.serializer(), allowError = true)
        if (!r.ok) throw ApiError(r.error ?: r.message ?: "That didn’t work.", confirm = r.confirm)
        return r.message ?: "Done."
    }

    suspend fun moderation(id: String) = get("/servers/$id/moderation", ModerationResp.serializer())
    suspend fun caseReason(id: String, number: Int, reason: String) =
        act("/servers/$id/cases/$number/reason", buildJsonObject { put("reason", reason) })
    /**
     * No body fields are needed, so the default empty object is posted.
     */
    suspend fun deleteWarning(id: String, wid: Int) = act("/servers/$id/warnings/$wid/delete")

    /**
     * show is put into the query string without encoding.
     */
    suspend fun tickets(id: String, show: String) =
        get("/servers/$id/tickets?show=$show", TicketsResp.serializer())
    suspend fun ticket(id: String, tid: Int) = get("/servers/$id/tickets/$tid", TicketResp.serializer())
    suspend fun ticketReply(id: String, tid: Int, text: String) =
        act("/servers/$id/tickets/$tid/reply", buildJsonObject { put("text", text) })
    suspend fun ticketNote(id: String, tid: Int, body: String) =
        act("/servers/$id/tickets/$tid/note", buildJsonObject { put("body", body) })
    suspend fun ticketClaim(id: String, tid: Int, claim: Boolean) =
        act("/servers/$id/tickets/$tid/claim", buildJsonObject { put("claim", claim) })
    suspend fun ticketClose(id: String, tid: Int, reason: String) =
        act("/servers/$id/tickets/$tid/close", buildJsonObject { put("reason", reason) })

    /**
     * The query is added only when review is true. Otherwise the plain list path is requested.
     */
    suspend fun voicePatrol(id: String, review: Boolean) =
        get("/servers/$id/voicepatrol${if (review) "?status=review" else ""}", VoicePatrolResp.serializer())
    suspend fun incident(id: String, iid: Int, op: String) =
        act("/servers/$id/voicepatrol/incidents/$iid", buildJsonObject { put("op", op) })
    suspend fun vpJoin(id: String, channelId: String) =
        act("/servers/$id/voicepatrol/join", buildJsonObject { put("channelId", channelId) })
    suspend fun vpLeave(id: String) = act("/servers/$id/voicepatrol/leave")

    // ───── hosting, security, staff ───────────────────────────────────────────────────────

    suspend fun host() = get("/host", HostHome.serializer())
    suspend fun hostServer(uuid: String) = get("/host/servers/$uuid", HostServerResp.serializer())
    suspend fun hostStatus(uuid: String) = get("/host/servers/$uuid/status", HostStatus.serializer())
    /**
     * after is passed as given in the query string.
     */
    suspend fun hostLogs(uuid: String, after: Long) =
        get("/host/servers/$uuid/logs?after=$after", LogsResp.serializer())
    suspend fun hostPower(uuid: String, action: String) =
        act("/host/servers/$uuid/power", buildJsonObject { put("action", action) })
    suspend fun hostCommand(uuid: String, command: String) =
        act("/host/servers/$uuid/command", buildJsonObject { put("command", command) })
    suspend fun hostRenew(uuid: String) = act("/host/servers/$uuid/renew")

    suspend fun credits() = get("/host/credits", CreditsResp.serializer())
    /**
     * Success needs both ok and a non-null token. Either missing throws, so callers always receive
     * a usable token.
     */
    suspend fun rewardToken(): RewardTokenResp {
        val r = post("/host/rewards/token", JsonObject(emptyMap()), RewardTokenResp.serializer(), allowError = true)
        if (!r.ok || r.token == null) throw ApiError(r.error ?: "Videos aren’t available right now.")
        return r
    }

    suspend fun security() = get("/security", SecurityResp.serializer())
    /**
     * The handle goes into the path as given.
     */
    suspend fun revokeSession(handle: String) = act("/security/sessions/$handle/revoke")
    suspend fun revokeOthers() = act("/security/revoke-others")
    suspend fun setAlerts(login: Boolean, revoke: Boolean) =
        act("/security/alerts", buildJsonObject { put("login", login); put("revoke", revoke) })

    suspend fun staff() = get("/staff", StaffHome.serializer())
    suspend fun staffSystem() = get("/staff/system", SystemResp.serializer())
    /**
     * A null kind drops the query entirely. Otherwise kind is encoded with Uri.encode, so spaces
     * and "&" cannot break the query.
     */
    suspend fun staffSecurity(kind: String?) = get(
        if (kind == null) "/staff/security" else "/staff/security?kind=${Uri.encode(kind)}",
        StaffSecurityResp.serializer())
    suspend fun staffHosting() = get("/staff/hosting", StaffHostingResp.serializer())

    // ───── analytics, members ─────────────────────────────────────────────────────────────

    suspend fun analytics(id: String) = get("/servers/$id/analytics", AnalyticsResp.serializer())
    suspend fun leaderboards(id: String) = get("/servers/$id/leaderboards", BoardsResp.serializer())
    /**
     * page is sent as a query parameter exactly as passed.
     */
    suspend fun audit(id: String, page: Int) = get("/servers/$id/audit?page=$page", AuditResp.serializer())
    suspend fun health(id: String) = get("/servers/$id/health", HealthResp.serializer())

    /**
     * q is encoded, so a search like "a&b" stays one parameter. An empty q is still sent as "q=".
     */
    suspend fun members(id: String, q: String) =
        get("/servers/$id/members?q=${Uri.encode(q)}", MembersResp.serializer())
    suspend fun member(id: String, uid: String) =
        get("/servers/$id/members/$uid", MemberResp.serializer())
    suspend fun addMemberNote(id: String, uid: String, text: String) =
        act("/servers/$id/members/$uid/notes", buildJsonObject { put("text", text) })
    suspend fun deleteMemberNote(id: String, uid: String, nid: Int) =
        act("/servers/$id/members/$uid/notes/$nid/delete")

    /**
     * The query value is fixed in the code, not taken from a caller.
     */
    suspend fun update() = get("/update?code=15", UpdateResp.serializer())

    // ───── backups ────────────────────────────────────────────────────────────────────────

    suspend fun backups(uuid: String) = get("/host/servers/$uuid/backups", BackupsResp.serializer())
    suspend fun makeBackup(uuid: String, name: String) =
        act("/host/servers/$uuid/backups", buildJsonObject { put("name", name) })
    suspend fun restoreBackup(uuid: String, id: Int) = act("/host/servers/$uuid/backups/$id/restore")
    suspend fun deleteBackup(uuid: String, id: Int) = act("/host/servers/$uuid/backups/$id/delete")

    // ───── files — asked for, then answered ───────────────────────────────────────────────

    /**
     * A file op comes back as a job id, and the node answers later. Poll it: ten times at 300 ms,
     * then every 600 ms, 80 tries in all; after that it's the node's fault and says so.
     */
    suspend fun fileJob(uuid: String, body: JsonObject): JsonElement? {
        // Only the job id is needed from this post. A missing id means the server refused the
        // operation, and its error is thrown.
        val ref = post("/host/servers/$uuid/files", body, JobRef.serializer(), allowError = true)
        val job = ref.job ?: throw ApiError(ref.error ?: "That didn’t work.")
        // The delay comes before each poll, so the first poll is 300 ms after the post. Ten polls
        // at 300 ms take 3 s and seventy at 600 ms take 42 s, about 45 s of waiting in all plus
        // request time. Any status other than done, failed or error, such as a pending one, keeps
        // the loop going.
        repeat(80) { i ->
            delay(if (i < 10) 300 else 600)
            // A network error or 401 on any poll throws out of the loop at once.
            val j = get("/host/servers/$uuid/jobs/$job", JobResp.serializer())
            when (j.status) {
                "done" -> return j.result
                "failed", "error" -> throw ApiError(
                    j.error?.replaceFirstChar { it.uppercase() } ?: "The node couldn’t do that.")
            }
        }
        // Reached only after all 80 polls ended without a terminal status.
        throw ApiError("The server’s node didn’t answer. Is it online?")
    }

    suspend fun listFiles(uuid: String, path: String): FileList {
        val el = fileJob(uuid, buildJsonObject { put("op", "list"); put("path", path) })
        // A job that finished with no result is decoded from an empty object, which succeeds only
        // if every FileList field has a default or is nullable.
        return json.decodeFromJsonElement(FileList.serializer(), el ?: JsonObject(emptyMap()))
    }

    suspend fun readFile(uuid: String, path: String): FileContent {
        val el = fileJob(uuid, buildJsonObject { put("op", "read"); put("path", path) })
        // The same empty-object fallback applies, here for FileContent.
        return json.decodeFromJsonElement(FileContent.serializer(), el ?: JsonObject(emptyMap()))
    }

    suspend fun writeFile(uuid: String, path: String, content: String) {
        // The job's result is ignored: success means fileJob returned instead of throwing.
        fileJob(uuid, buildJsonObject {
            put("op", "write"); put("path", path); put("content", content) })
    }

    suspend fun deleteFile(uuid: String, path: String) {
        fileJob(uuid, buildJsonObject { put("op", "delete"); put("path", path) })
    }

    suspend fun makeFolder(uuid: String, path: String) {
        fileJob(uuid, buildJsonObject { put("op", "mkdir"); put("path", path) })
    }

    suspend fun renameFile(uuid: String, path: String, to: String) {
        // The source goes under "path" and the new name under "to".
        fileJob(uuid, buildJsonObject { put("op", "rename"); put("path", path); put("to", to) })
    }

    // ───── personal, public, new servers, monitors ────────────────────────────────────────

    suspend fun reminders() = get("/me/reminders", RemindersResp.serializer())
    /**
     * whenText is sent as free text under the "when" key.
     */
    suspend fun addReminder(text: String, whenText: String) =
        act("/me/reminders", buildJsonObject { put("text", text); put("when", whenText) })
    suspend fun cancelReminder(id: Int) = act("/me/reminders/$id/cancel")

    suspend fun playlists() = get("/me/playlists", PlaylistsResp.serializer())
    /**
     * Playlists are addressed by name in the body, not by id in the path.
     */
    suspend fun deletePlaylist(name: String) =
        act("/me/playlists/delete", buildJsonObject { put("name", name) })

    suspend fun standing() = get("/me/standing", StandingResp.serializer())

    /**
     * q and tag are encoded but sort is not, and a null tag leaves out the parameter. For example,
     * q = "a b", tag = null, sort = "top" gives "/discover?q=a%20b&sort=top".
     */
    suspend fun discover(q: String, tag: String?, sort: String): DiscoverResp =
        get("/discover?q=${Uri.encode(q)}&sort=$sort${tag?.let { "&tag=${Uri.encode(it)}" }.orEmpty()}", DiscoverResp.serializer())

    suspend fun commands() = get("/commands", CommandsResp.serializer())
    suspend fun status() = get("/status", StatusResp.serializer())

    suspend fun newServerOptions() = get("/host/new", NewServerOpts.serializer())
    /**
     * Only the new server's uuid is returned. A missing uuid throws with the server's error or the
     * fallback.
     */
    suspend fun createServer(name: String, plan: String, template: String, location: String): String {
        val c = post("/host/servers", buildJsonObject {
            put("name", name); put("plan", plan); put("template", template); put("location", location)
        }, Created.serializer(), allowError = true)
        return c.uuid ?: throw ApiError(c.error ?: "That server couldn’t be made.")
    }

    suspend fun monitors() = get("/host/monitors", MonitorsResp.serializer())
    /**
     * A null serverUuid leaves the key out rather than sending a JSON null.
     */
    suspend fun addMonitor(name: String, kind: String, target: String, serverUuid: String?) =
        act("/host/monitors", buildJsonObject {
            put("name", name); put("kind", kind); put("target", target)
            if (serverUuid != null) put("serverUuid", serverUuid)
        })
    suspend fun checkMonitor(id: Int) = act("/host/monitors/$id/check")
    suspend fun toggleMonitor(id: Int) = act("/host/monitors/$id/toggle")
    suspend fun deleteMonitor(id: Int) = act("/host/monitors/$id/delete")

    // ───── server settings ────────────────────────────────────────────────────────────────

    suspend fun hostSettings(uuid: String) =
        get("/host/servers/$uuid/settings", HostSettingsResp.serializer())
    suspend fun renameServer(uuid: String, name: String) =
        act("/host/servers/$uuid/settings/rename", buildJsonObject { put("name", name) })
    suspend fun saveEnv(uuid: String, env: String) =
        act("/host/servers/$uuid/settings/env", buildJsonObject { put("env", env) })
    suspend fun reinstall(uuid: String, wipe: Boolean) =
        act("/host/servers/$uuid/reinstall", buildJsonObject { put("wipe", wipe) })
    suspend fun deleteServer(uuid: String, confirm: String) =
        act("/host/servers/$uuid/delete", buildJsonObject { put("confirm", confirm) })

    /**
     * maxPlayers, viewDistance and spawnProtection are sent as strings through toString.
     * whitelistNames and ops are joined with commas, so [a, b] becomes "a,b". newWorld is sent as
     * a separate flag.
     */
    suspend fun saveMinecraft(uuid: String, m: McSettings, newWorld: Boolean) =
        act("/host/servers/$uuid/minecraft", buildJsonObject {
            put("type", m.type); put("version", m.version); put("motd", m.motd)
            put("maxPlayers", m.maxPlayers.toString()); put("difficulty", m.difficulty)
            put("mode", m.mode); put("pvp", m.pvp); put("onlineMode", m.onlineMode)
            put("allowFlight", m.allowFlight); put("hardcore", m.hardcore)
            put("commandBlocks", m.commandBlocks); put("viewDistance", m.viewDistance.toString())
            put("spawnProtection", m.spawnProtection.toString()); put("seed", m.seed)
            put("levelType", m.levelType); put("whitelist", m.whitelist)
            put("whitelistNames", m.whitelistNames.joinToString(","))
            put("ops", m.ops.joinToString(","))
            put("newWorld", newWorld)
        })

    /**
     * player and text are included only when non-null.
     */
    suspend fun mcAction(uuid: String, action: String, player: String?, text: String?) =
        act("/host/servers/$uuid/minecraft/action", buildJsonObject {
            put("action", action); if (player != null) put("player", player); if (text != null) put("text", text)
        })

    // ───── member moderation ──────────────────────────────────────────────────────────────

    suspend fun moderate(id: String, uid: String, action: String, reason: String,
                         minutes: Int? = null, deleteDays: Int? = null) =
        act("/servers/$id/members/$uid/action", buildJsonObject {
            // The optional numbers are sent only when given. For example, a timeout with minutes =
            // 10 adds "minutes":10, and a warning sends neither key.
            put("action", action); put("reason", reason)
            if (minutes != null) put("minutes", minutes)
            if (deleteDays != null) put("deleteDays", deleteDays)
        })

    // ───── locks, premium, money ──────────────────────────────────────────────────────────

    suspend fun protect() = get("/protect", ProtectResp.serializer())

    /**
     * Either credential, both, or neither may be sent. Null ones are left out of the body.
     */
    suspend fun confirm(code: String?, password: String?) =
        act("/confirm", buildJsonObject { if (code != null) put("code", code); if (password != null) put("password", password) })

    /**
     * Both password entries are posted exactly as typed.
     */
    suspend fun setPassword(pw: String, pw2: String) =
        act("/protect/password", buildJsonObject { put("password", pw); put("password2", pw2) })
    suspend fun removePassword() = act("/protect/password/remove")
    suspend fun totpStart() = act("/protect/totp/start")
    suspend fun totpCancel() = act("/protect/totp/cancel")
    /**
     * totpEnable and newRecoveryCodes share codes, because both return the CodesResp body instead
     * of a message.
     */
    suspend fun totpEnable(code: String) = codes("/protect/totp/enable", code)
    suspend fun newRecoveryCodes(code: String) = codes("/protect/recovery", code)
    /**
     * Same ok and confirm handling as act, but the whole response is returned.
     */
    private suspend fun codes(path: String, code: String): CodesResp {
        val r = post(path, buildJsonObject { put("code", code) }, CodesResp.serializer(), allowError = true)
        if (!r.ok) throw ApiError(r.error ?: "That didn’t work.", confirm = r.confirm)
        return r
    }
    suspend fun totpDisable(code: String) =
        act("/protect/totp/disable", buildJsonObject { put("code", code) })
    suspend fun removePasskey(id: Int) = act("/protect/passkeys/$id/remove")

    /**
     * A null currency leaves off the query. Otherwise cur is added unencoded.
     */
    suspend fun premium(cur: String?) =
        get("/premium${if (cur == null) "" else "?cur=$cur"}", PremiumResp.serializer())

    /**
     * Same ok and confirm rule as act, but the Checkout body is returned for the caller to use.
     */
    private suspend fun checkout(path: String, body: JsonObject): Checkout {
        val r = post(path, body, Checkout.serializer(), allowError = true)
        if (!r.ok) throw ApiError(r.error ?: "That didn’t work.", confirm = r.confirm)
        return r
    }

    /**
     * guildId is sent only when non-null.
     */
    suspend fun buyPremium(plan: String, scope: String, guildId: String?, currency: String) =
        checkout("/premium/buy", buildJsonObject {
            put("plan", plan); put("scope", scope); if (guildId != null) put("guildId", guildId)
            put("currency", currency)
        })
    suspend fun stopPremium(scope: String, guildId: String?) =
        act("/premium/stop", buildJsonObject { put("scope", scope); if (guildId != null) put("guildId", guildId) })
    suspend fun resumePremium(scope: String, guildId: String?) =
        act("/premium/resume", buildJsonObject { put("scope", scope); if (guildId != null) put("guildId", guildId) })
    suspend fun cancelPremiumRequest(id: Int) = act("/premium/requests/$id/cancel")

    suspend fun referrals() = get("/referrals", ReferralsResp.serializer())
    /**
     * days goes as a JSON number and target as a string.
     */
    suspend fun spendDays(days: Int, target: String) =
        act("/referrals/spend", buildJsonObject { put("days", days); put("target", target) })

    suspend fun appeals() = get("/me/appeals", AppealsResp.serializer())
    suspend fun sendAppeal(guildId: String, reason: String) =
        act("/me/appeals", buildJsonObject { put("guildId", guildId); put("reason", reason) })

    // ───── more server actions ────────────────────────────────────────────────────────────

    suspend fun hostMore(uuid: String) = get("/host/servers/$uuid/more", HostMoreResp.serializer())
    suspend fun saveStartup(uuid: String, startup: String, autoRestart: Boolean) =
        act("/host/servers/$uuid/startup", buildJsonObject { put("startup", startup); put("autoRestart", autoRestart) })
    suspend fun saveNotes(uuid: String, notes: String) =
        act("/host/servers/$uuid/notes", buildJsonObject { put("notes", notes) })
    suspend fun togglePin(uuid: String) = act("/host/servers/$uuid/pin")
    /**
     * events is sent as a JSON array of strings in list order.
     */
    suspend fun saveWebhook(uuid: String, url: String, events: List<String>) =
        act("/host/servers/$uuid/webhook", buildJsonObject {
            put("url", url); put("events", JsonArray(events.map { JsonPrimitive(it) })) })
    /**
     * Posts to the same endpoint as saveWebhook, with only the clear flag in the body.
     */
    suspend fun clearWebhook(uuid: String) =
        act("/host/servers/$uuid/webhook", buildJsonObject { put("clear", true) })
    suspend fun testWebhook(uuid: String) = act("/host/servers/$uuid/webhook/test")
    suspend fun setSupport(uuid: String, forWhat: String) =
        act("/host/servers/$uuid/support", buildJsonObject { put("for", forWhat) })
    suspend fun resumeServer(uuid: String) = act("/host/servers/$uuid/resume")
    suspend fun changePlan(uuid: String, plan: String) =
        act("/host/servers/$uuid/plan", buildJsonObject { put("plan", plan) })
    /**
     * Unlike createServer, this returns the whole Created response. It throws when no uuid came
     * back.
     */
    suspend fun cloneServer(uuid: String, name: String): Created {
        val c = post("/host/servers/$uuid/clone", buildJsonObject { put("name", name) },
            Created.serializer(), allowError = true)
        if (c.uuid == null) throw ApiError(c.error ?: "That copy couldn’t be made.")
        return c
    }
    /**
     * The typed confirmation name is sent under the "confirm" key.
     */
    suspend fun offerServer(uuid: String, who: String, confirmName: String) =
        act("/host/servers/$uuid/transfer", buildJsonObject {
            put("who", who); put("confirm", confirmName) })
    /**
     * Uses the same endpoint as offerServer, with only the cancel flag in the body.
     */
    suspend fun withdrawOffer(uuid: String) =
        act("/host/servers/$uuid/transfer", buildJsonObject { put("cancel", true) })
    suspend fun staffAccess(uuid: String, reason: String) =
        act("/host/servers/$uuid/access", buildJsonObject { put("reason", reason) })
    suspend fun offers() = get("/host/offers", OffersResp.serializer())
    /**
     * The choice is part of the path, ending in /accept or /decline.
     */
    suspend fun answerOffer(uuid: String, accept: Boolean) =
        act("/host/offers/$uuid/${if (accept) "accept" else "decline"}")

    /**
     * A null currency leaves off the query.
     */
    suspend fun creditPacks(cur: String?) =
        get("/host/credits/packs${if (cur == null) "" else "?cur=$cur"}", PacksResp.serializer())
    suspend fun buyCredits(pack: String, currency: String) =
        checkout("/host/credits/buy", buildJsonObject { put("pack", pack); put("currency", currency) })

    // ───── the form builder ───────────────────────────────────────────────────────────

    suspend fun page(path: String) = get("/page?path=${Uri.encode(path)}", PageResp.serializer())
    /**
     * Fields are a list of pairs, not a map, so order and repeated names survive. For example,
     * [("a","1"),("a","2")] is sent as [["a","1"],["a","2"]].
     */
    suspend fun submitPage(action: String, method: String,
                           fields: List<Pair<String, String>>): PageResp {
        val r = post("/page", buildJsonObject {
            put("action", action); put("method", method)
            put("fields", JsonArray(fields.map { (k, v) -> JsonArray(listOf(JsonPrimitive(k), JsonPrimitive(v))) }))
        }, PageResp.serializer(), allowError = true)
        // A refused submission throws with the server's error and confirm flag. Otherwise the
        // returned PageResp describes the next page.
        if (!r.ok) throw ApiError(r.error ?: "That didn’t work.", confirm = r.confirm)
        return r
    }
}
