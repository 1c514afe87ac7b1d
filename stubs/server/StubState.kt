// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file holds its in-memory state, decoded from seed.json.
package link.vantry.stub

import java.io.File
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import link.vantry.app.*

/**
 * Everything the stand-in knows. Seeded fields mirror seed.json; the @Transient ones (sign-ins,
 * tokens, confirms, jobs, reward tokens) start empty on each [StubServer.reset]. DTO-typed fields
 * are replaced with copy() when they change, so a read always returns the latest values.
 */
@Serializable
class StubState(
    var me: Me,
    /** The account password, or null when none is set. */
    var password: String? = null,
    var passwordSetAt: String? = null,
    /** The 2-step secret (base32) once 2-step is on. */
    var totpSecret: String? = null,
    var recovery: List<String> = emptyList(),
    var email: MaskedEmail? = null,
    var staffNeedsMfa: Boolean = false,
    var passkeys: List<ProtectKey> = emptyList(),
    var sessions: List<SessionDto> = emptyList(),
    var alerts: AlertsDto = AlertsDto(),
    var revokeAlerts: Boolean = false,
    var hostile30: Int = 0,
    var events: List<EventDto> = emptyList(),
    var botOnline: Boolean = true,
    val guilds: MutableList<Guild> = mutableListOf(),
    val host: Hosting,
    var premium: PremiumResp = PremiumResp(),
    var referrals: ReferralsResp = ReferralsResp(),
    var reminders: RemindersResp = RemindersResp(),
    var playlists: List<PlaylistDto> = emptyList(),
    var standing: StandingResp = StandingResp(),
    var appeals: AppealsResp = AppealsResp(),
    var staff: StaffHome = StaffHome(),
    var system: SystemResp = SystemResp(),
    var staffSecurity: StaffSecurityResp = StaffSecurityResp(),
    var staffHosting: StaffHostingResp = StaffHostingResp(),
    var discover: DiscoverResp = DiscoverResp(),
    var commands: CommandsResp = CommandsResp(),
    var status: StatusResp = StatusResp(),
    /**
     * The newest release the stand-in holds (latest), published while available and a must for older
     * versions while required; /update weighs it against the versionCode the app sends. Set by
     * [StubServer.offerUpdate] or, for the start, the setting vantry.update (on or required).
     */
    var update: UpdateResp = UpdateResp(),
    /** Web pages by path, for /page. */
    val pages: MutableMap<String, PageResp> = mutableMapOf(),
    /** What one unit of each currency is worth against the others, for premium and credit-pack prices. */
    var rates: Map<String, Double> = emptyMap(),
) {
    /** Sign-in code → PKCE challenge, each used once. */
    @Transient val logins = mutableMapOf<String, String>()
    /** Issued token → its session handle. */
    @Transient val tokens = mutableMapOf<String, String>()
    /** Token → when its confirm runs out (epoch ms). */
    @Transient val fresh = mutableMapOf<String, Long>()
    /** A 2-step secret being set up, until enabled or cancelled. */
    @Transient var pendingTotp: String? = null
    /** File jobs by id, already done. */
    @Transient val jobs = mutableMapOf<Int, JobResp>()
    /** Reward token → whether it has been credited. */
    @Transient val rewardTokens = mutableMapOf<String, Boolean>()
    @Transient private var lastId = 5000

    /** A new id, above every seeded one. */
    fun nextId(): Int = ++lastId

    fun guild(id: String): Guild = guilds.firstOrNull { it.info.id == id } ?: missing("server")
    fun hosted(uuid: String): HostedServer = host.servers.firstOrNull { it.card.uuid == uuid } ?: missing("hosted server")

    /** Issues a token with its own app session, as a finished sign-in from [device] at [ip] does. */
    fun signIn(device: String? = null, ip: String? = null): String {
        val token = randomId()
        val handle = "s" + nextId()
        tokens[token] = handle
        sessions = listOf(SessionDto(handle, app = true, device = device ?: "Android app (Robolectric)", ip = ip ?: "127.0.0.1",
            createdAt = now(), lastSeenAt = now())) + sessions
        events = listOf(EventDto(nextId(), kind = "login", label = "Signed in", tone = "on", ip = ip ?: "127.0.0.1",
            device = device ?: "Android app", at = now())) + events
        return token
    }

    /** Drops a token, its confirm and its session. */
    fun signOut(token: String) {
        val handle = tokens.remove(token)
        fresh.remove(token)
        sessions = sessions.filter { it.handle != handle }
    }

    /** The balance as the app shows it, two decimals. */
    fun money(v: Double): String = String.format(Locale.ROOT, "%.2f", v)

    /** Adds (or with a negative [amount], takes) credits and writes the ledger line. */
    fun credit(amount: Double, kind: String, label: String) {
        host.balance += amount
        host.ledger = listOf(LedgerEntry(nextId(), kind = kind, label = label, amount = money(kotlin.math.abs(amount)),
            credit = amount > 0, balance = money(host.balance), at = now())) + host.ledger
    }

    companion object {
        /** Decodes seed.json from the class path, else from stubs/server/ under the working folder. */
        fun load(): StubState {
            val text = StubState::class.java.getResourceAsStream("/seed.json")?.use { it.readBytes().decodeToString() }
                ?: File("stubs/server/seed.json").readText()
            return StubServer.json.decodeFromString(serializer(), text).also { s ->
                System.getProperty("vantry.update")?.let { s.update = s.update.copy(available = it != "off", required = it == "required") }
                // The update's sha256 is that of the APK the stand-in serves at its url.
                s.update.latest?.let { l ->
                    val sha = java.security.MessageDigest.getInstance("SHA-256").digest(StubServer.apk(l.size.toInt()))
                    s.update = s.update.copy(latest = l.copy(sha256 = sha.joinToString("") { "%02x".format(it) }))
                }
                // New ids start above every number in the seed, so they never collide.
                s.lastId = maxOf(5000, Regex("\"(?:id|number)\"\\s*:\\s*(\\d+)").findAll(text)
                    .maxOfOrNull { it.groupValues[1].toLong().coerceAtMost(1_000_000).toInt() } ?: 0)
            }
        }
    }
}

/** One Discord server the user manages, with all its pages. */
@Serializable
class Guild(
    var info: ServerInfo,
    var botIn: Boolean = true,
    var invite: String? = null,
    val groups: List<Group> = emptyList(),
    val features: MutableList<FeaturePage> = mutableListOf(),
    var cases: List<ModCase> = emptyList(),
    var warnings: List<WarningDto> = emptyList(),
    val tickets: MutableList<TicketThread> = mutableListOf(),
    val members: MutableList<MemberPage> = mutableListOf(),
    var voice: VoicePatrolResp = VoicePatrolResp(),
    var analytics: AnalyticsResp = AnalyticsResp(),
    var audit: List<AuditChange> = emptyList(),
    var health: HealthResp = HealthResp(),
)

/** A feature and its form items (FormItem JSON, values kept current by saves). */
@Serializable
class FeaturePage(var feature: Feature, var items: List<JsonObject> = emptyList())

/** A ticket with its conversation and staff notes. */
@Serializable
class TicketThread(
    var ticket: TicketInfo,
    var messages: List<Message> = emptyList(),
    var notes: List<Note> = emptyList(),
    var answered: Boolean = false,
    var lastActivity: String? = null,
)

/** A member with what the member page shows besides cases and warnings (which come from the server). */
@Serializable
class MemberPage(
    var member: MemberDto,
    var level: LevelDto? = null,
    var coins: Long? = null,
    var active: List<ActivePunish> = emptyList(),
    var notes: List<MemberNote> = emptyList(),
)

/** The hosting side: credits, servers (own and shared), offers, monitors and the shop. */
@Serializable
class Hosting(
    var open: Boolean = true,
    var balance: Double = 0.0,
    var maxServers: Int = 3,
    var rewards: Rewards = Rewards(),
    var ledger: List<LedgerEntry> = emptyList(),
    val servers: MutableList<HostedServer> = mutableListOf(),
    /** Servers offered to this user; accepting one adds its server. */
    val offers: MutableList<Offer> = mutableListOf(),
    var newServer: NewServerOpts = NewServerOpts(),
    var plans: List<HostPlanDto> = emptyList(),
    var webhookEvents: List<KeyLabel> = emptyList(),
    var packs: PacksResp = PacksResp(),
    var monitors: MonitorsResp = MonitorsResp(),
    var supportOptions: List<String> = listOf("1h", "24h", "7d"),
)

/** A server offered to this user, and the server they get on accepting. */
@Serializable
class Offer(var offer: OfferDto, var server: HostedServer)

/** One hosted game server: everything its pages show, its logs, backups and file tree. */
@Serializable
class HostedServer(
    var card: HostCard,
    var owner: Boolean = true,
    var access: HostAccess = HostAccess(),
    var limits: HostLimits = HostLimits(),
    var monthly: Int = 0,
    var free: FreeInfo? = null,
    var minecraft: McInfo? = null,
    var players: List<String> = emptyList(),
    var chips: List<QuickCommand> = emptyList(),
    var history: List<Sample> = emptyList(),
    var stats: HostStats = HostStats(),
    var suspendedReason: String? = null,
    var planKey: String = "",
    var details: HostDetails = HostDetails(),
    var startup: StartupDto? = null,
    var notes: String = "",
    var webhookUrl: String? = null,
    var webhookEvents: List<String> = emptyList(),
    var transfer: TransferDto? = null,
    var support: SupportAccessDto? = null,
    var env: String? = null,
    var tokenSet: Boolean = false,
    var logs: List<LogLine> = emptyList(),
    var backups: List<BackupDto> = emptyList(),
    var maxBackups: Int = 3,
    /** The file tree: path (no leading slash) → content; a key ending in "/" is a folder. */
    val files: MutableMap<String, String> = mutableMapOf(),
    /** Modified times (epoch seconds) by path, no trailing slash, set by the file ops (Files.kt). */
    val mtimes: MutableMap<String, Double> = mutableMapOf(),
    /** The file tree as each backup made here saw it, for restore; seed.json gives the seeded backups'. */
    val snapshots: MutableMap<Int, Map<String, String>> = mutableMapOf(),
)
