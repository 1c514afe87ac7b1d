/*
 * Compose screens for Premium, buying credits, referrals, appeals and offers, all built the same
 * way: rememberLoad fetches the data under a string key, a spinner shows while there is no data
 * and a load runs, Problem with a retry shows when there is no data and no load, and otherwise the
 * content shows, mostly under pull-to-refresh. Simple actions go through rememberAct and purchases
 * through rememberBuy, and both report in the screen's snackbar and then reload. A Premium
 * purchase runs from PremiumScreen through PickFor (who it is for), then rememberBuy (confirm, one
 * at a time), then the checkout sheet from rememberCheckout. Dialogs are driven by nullable state:
 * a value opens them and null closes them.
 */
package link.vantry.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import link.vantry.app.AppealServer
import link.vantry.app.AppealsResp
import link.vantry.app.Checkout
import link.vantry.app.PacksResp
import link.vantry.app.PlanDto
import link.vantry.app.PremiumServer
import link.vantry.app.ReferralsResp

/**
 * An ISO timestamp is cut to its first ten characters, its yyyy-MM-dd date part. A shorter string
 * comes back whole, and null reads "never".
 */
private fun dateOf(iso: String?): String = iso?.take(10) ?: "never"

/** A horizontally scrolling row of single-select chips. */
@Composable
fun ChipRow(options: List<Pair<String, String>>, picked: String, onPick: (String) -> Unit) {
    // Scrolls sideways instead of wrapping, so a long option list stays on one line.
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each pair is (value, label). Only the label is shown, and the value is what gets
        // compared and passed to onPick.
        for ((value, label) in options) {
            // A chip is lit when its value equals picked. If picked matches no value, no chip is
            // lit, and duplicate values would all light together.
            val on = value == picked
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                color = if (on) Color.White else muted,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (on) accentGradient else SolidColor(Color.White.copy(alpha = 0.07f)))
                    .clickable { onPick(value) }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
            )
        }
    }
}

/**
 * Begin a purchase, whatever it is: ask through the confirmation gate before
 * spending, let only one purchase run at a time, and hand the checkout that
 * [start] creates to the payment sheet.
 */
@Composable
private fun rememberBuy(snack: SnackbarHostState, load: () -> Unit): (suspend () -> Checkout) -> Unit {
    // Launches run in the composition's scope, so they are cancelled when this composable leaves.
    val scope = rememberCoroutineScope()
    val confirm = LocalConfirm.current
    // The Boolean the checkout reports is ignored. Whatever the outcome, its message is shown and
    // the data is reloaded, so a finished payment shows up at once.
    val pay: (Boolean, String) -> Unit = remember(scope, snack, load) {
        { _, msg -> scope.launch { snack.showSnackbar(msg); load() } }
    }
    // The function that takes a Checkout and hands it to the payment sheet, with pay as its result
    // callback.
    val checkout = rememberCheckout(pay)
    // one charge in flight at a time
    var buying by remember { mutableStateOf(false) }
    // The launcher is remembered against its inputs. It reads buying from state at call time, so
    // every version of it sees the current flag.
    return remember(scope, confirm, checkout, snack, load) {
        { start: suspend () -> Checkout ->
            if (!buying) {
                buying = true // flip before we suspend: a fast second tap loses
                scope.launch {
                    try {
                        // start runs only after the user agrees, so no checkout is created for a
                        // declined purchase. A decline just ends the coroutine and the finally
                        // block clears the flag.
                        if (confirm.ask()) checkout(start())
                    } catch (e: Exception) {
                        // Any exception from the gate, from start or from the checkout shows its
                        // message, or "Payment failed" if it has none, and then reloads so the
                        // screen matches the server again.
                        snack.showSnackbar(e.message ?: "Payment failed")
                        load()
                    } finally {
                        // Runs on success, decline, failure and cancellation alike, so a later tap
                        // can always start a new purchase.
                        buying = false
                    }
                }
            }
        }
    }
}

@Composable
fun PremiumScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val key = "premium"
    // Kept as a state object and not only delegated, so the object itself can go to
    // PremiumRefreshContent, which changes the selection through it. sel is passed to the premium
    // call.
    val cur = remember { mutableStateOf<String?>(null) }
    var sel by cur
    // The key joins "premium/" with sel, giving "premium/null" at first, so each selection loads
    // under its own key.
    val (load, reload) = rememberLoad(key + "/" + sel, { env.api.premium(sel) })
    // act serves plain calls such as ending Premium, and buy serves purchases. Both reload the
    // same data afterwards.
    val act = rememberAct(snack, reload)
    val buy = rememberBuy(snack, reload)
    // the plan whose "who is it for" sheet is open, if any
    val picking = remember { mutableStateOf<PlanDto?>(null) }
    var plan by picking
    // Set from the content to open the "end early" dialog below. ifEmpty there turns an empty gid
    // into null for stopPremium.
    val stopping = remember { mutableStateOf<Pair<String, String>?>(null) }
    var cancel by stopping

    Screen("Premium", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            // Once data exists, later reloads keep showing it under the refresh indicator instead
            // of going back to the spinner.
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    // The content gets the data and the three state holders, so it can change the
                    // selection, open the pick dialog or open the cancel dialog.
                    with(PremiumRefreshContent(d, act, env, stopping, cur, picking)) { Content() }
                }
            }
        }
    }

    // The dialogs are composed outside Screen and read the data again here.
    val d = load.data
    // Copied to a local so the null check smart-casts, and so the onPick lambdas keep this plan
    // after the state is cleared.
    val plan0 = plan
    // The pick dialog shows only while both a plan is chosen and data is present.
    if (plan0 != null && d != null) {
        // onPick closes the dialog before buying, so the confirmation gate is not stacked over it.
        PickFor(
            plan = plan0,
            hasPersonal = d.mine != null,
            servers = d.servers,
            card = d.checkout,
            onCancel = { plan = null },
            onPick = { who, id ->
                plan = null
                buy {
                    // Builds the call from the environment, the plan, the chosen target and the
                    // data captured at pick time, then invokes it for the Checkout. This runs only
                    // after confirmation.
                    val s = PremiumBuyCall(env, plan0, who, id, d)()
                    s
                }
            },
        )
    }

    // The pair is (scope, gid), with gid "" for the user's own Premium.
    cancel?.let { (scope, gid) ->
        AlertDialog(
            onDismissRequest = { cancel = null },
            confirmButton = {
                TextButton({ cancel = null; act { env.api.stopPremium(scope, gid.ifEmpty { null }) } }) {
                    Text("End now", color = danger)
                }
            },
            dismissButton = {
                TextButton({ cancel = null }) { Text("Keep it", color = muted) }
            },
            title = { Text("End this Premium early?", color = ink) },
            text = {
                Text(
                    "It stops at once, not at the end of a period already press on, and the time left is not paid back. Your score is kept.",
                    color = muted,
                )
            },
            containerColor = panel,
        )
    }
}

/**
 * Who a purchase is for: "just me" pays into the account, a server into the
 * server. Nothing is charged from here; the picked target is handed on to
 * [onPick] as ("user", null) or ("server", id).
 */
@Composable
private fun PickFor(
    plan: PlanDto,
    hasPersonal: Boolean,
    servers: List<PremiumServer>,
    card: Boolean,
    onCancel: () -> Unit,
    onPick: (String, String?) -> Unit,
) {
    // PickFor leaves composition when its plan is cleared, so each opening starts with nothing
    // picked.
    var pick by remember { mutableStateOf<String?>(null) } // "me", or a server id
    // only servers Vantry is in that don't have or await Premium already
    val eligible = servers.filter { it.inServer && !it.premium && !it.pending }
    // Confirm is enabled only once pick is set, which is what makes its pick!! hold. "me" maps to
    // ("user", null) and a server id maps to ("server", id). Dismissing or Cancel calls onCancel
    // and never onPick.
    AlertDialog(
        onDismissRequest = onCancel,
        containerColor = panel,
        title = { Text(plan.label + " · " + plan.price) },
        text = {
            Column(
                Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Who is it for?", color = muted)
                // When the user already has personal Premium, "Just me" still shows but is
                // disabled, with a note saying so.
                if (plan.id != "lifetime") {
                    // a lifetime plan is only offered for servers
                    ForOption(
                        title = "Just me",
                        sub = if (hasPersonal) "You already have it." else "Works in every server you’re in. Your own perks only.",
                        selected = pick == "me",
                        enabled = !hasPersonal,
                        onClick = { pick = "me" },
                    )
                }
                // Each eligible server is one option, selected by its id.
                for (s in eligible) {
                    ForOption(
                        title = s.name,
                        sub = "Everyone in that server gets it.",
                        selected = pick == s.id,
                        onClick = { pick = s.id },
                    )
                }
                // This note can show alongside "Just me", since that option doesn't depend on
                // servers.
                if (eligible.isEmpty()) {
                    Text(
                        "None of your servers can take it right now (Vantry has to be in the server, and it can’t already have Premium).",
                        color = dim,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // card picks the wording, a card payment or a request to the owner, and the
                // blacklist warning is appended either way.
                Text(
                    (if (card) "Next, Stripe takes your card. Nothing is charged until you press Pay there. "
                    else "This sends a request to the owner; nothing is charged. ") +
                        "If a server or account is blacklisted for breaking the terms, Premium ends with no refund.",
                    style = MaterialTheme.typography.labelSmall,
                    color = dim,
                )
            }
        },
        confirmButton = {
            TextButton(
                { val p = pick!!; if (p == "me") onPick("user", null) else onPick("server", p) },
                enabled = pick != null,
            ) { Text(if (card) "Continue to payment" else "Send the request") }
        },
        dismissButton = { TextButton(onCancel) { Text("Cancel", color = muted) } },
    )
}

@Composable
private fun ForOption(
    title: String,
    sub: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // One shape feeds both clip and border, so the outline follows the clipped corners.
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) accent.copy(alpha = 0.18f) else panel2)
            .border(1.dp, if (selected) accent else line, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(12.dp),
    ) {
        // A disabled option only dims its title and drops clicks. Its selection styling still
        // follows selected.
        Text(title, color = if (enabled) ink else dim, fontWeight = FontWeight.SemiBold)
        Text(sub, style = MaterialTheme.typography.bodySmall, color = muted)
    }
}

@Composable
fun BuyCreditsScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // the currency the price list is shown in
    var cur by remember { mutableStateOf<String?>(null) }
    val key = "packs"
    // The key gains the chosen currency, "packs/null" until a chip is tapped, and that currency is
    // passed to the packs call.
    val (load, reload) = rememberLoad(key + "/" + cur, { env.api.creditPacks(cur) })
    val buy = rememberBuy(snack, reload)

    Screen("Buy credits", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Hero wraps the credits intro. CreditsHero shows which currency the prices
                    // are in.
                    Hero { CreditsHero(d) }
                    // The notice sits above the packs, and this function does not hide them
                    // itself.
                    if (!d.live) Block { Text("Stripe isn’t configured on this server yet, so purchases are unavailable.", color = muted) }
                    // Chips use each currency code as both value and label. The lit chip follows
                    // d.currency from the response, not cur.
                    ChipRow(d.currencies.map { it to it }, d.currency) { cur = it }
                    // two packs per row
                    FlowRow(
                        maxItemsInEachRow = 2,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each pack gets the shared buy launcher, so pack purchases also go
                        // through confirmation and the one-at-a-time rule.
                        BuyCreditsPackContent(d, buy, env)
                    }
                    Text(
                        "Credits are added as soon as Stripe confirms the payment, usually within seconds. They aren’t refundable as cash once used.",
                        style = MaterialTheme.typography.labelSmall, color = dim,
                    )
                }
            }
        }
    }
}

@Composable
fun ReferralsScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("referrals", { env.api.referrals() })
    val act = rememberAct(snack, reload)
    // Digits typed for spending days, kept here so the entry survives while ReferralsContent is
    // out of composition.
    var gift by remember { mutableStateOf("") }
    // The chosen target id, starting as "me", compared against the target ids in the chip row.
    var giftTo by remember { mutableStateOf("me") }

    Screen("Referrals", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    // State goes down as value and setter pairs. Context, scope and the snackbar
                    // go along for the share card.
                    ReferralsContent(d, context, scope, act, env, snack, giftTo, { giftTo = it }, gift) { gift = it }
                }
            }
        }
    }
}

@Composable
fun AppealsScreen(onBack: () -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    val (load, reload) = rememberLoad("appeals", { env.api.appeals() })
    val act = rememberAct(snack, reload)
    // A non-null value both opens the letter dialog and names its recipient.
    var writing by remember { mutableStateOf<AppealServer?>(null) } // the server a letter is going to
    // One letter is shared by the dialog and AppealsContent, which blanks it when the recipient
    // changes.
    var letter by remember { mutableStateOf("") }

    Screen("Appeals", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> PullToRefreshBox(load.loading, reload) {
                    AppealsContent(d, letter, { writing = it }) { letter = it }
                }
            }
        }
    }

    writing?.let { srv ->
        val min = load.data?.min ?: 40
        // Limits come from the response, falling back to 40 minimum and 900 maximum characters
        // when there is no data.
        val max = load.data?.max ?: 900
        AlertDialog(
            onDismissRequest = { writing = null },
            containerColor = panel,
            title = { Text("Appeal to ${srv.name}") },
            text = {
                Column {
                    Text(
                        "Say what happened and why it should be looked at again. Be honest; their staff read every word.",
                        style = MaterialTheme.typography.bodySmall, color = muted,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Input is cut to max raw characters, but the counter and the Send check use
                    // the trimmed length. A 45-character letter with 10 surrounding spaces counts
                    // 35, below 40, so Send stays disabled.
                    OutlinedTextField(
                        value = letter,
                        onValueChange = { letter = it.take(max) },
                        modifier = Modifier.fillMaxWidth(),
                        supportingText = { Text("${letter.trim().length} / $max, at least $min", color = dim) },
                        minLines = 5,
                    )
                }
            },
            confirmButton = {
                val n = letter.trim().length
                TextButton(
                    { val a = letter; writing = null; act { env.api.sendAppeal(srv.id, a) } },
                    enabled = n >= min,
                ) { Text("Send appeal") }
            },
            dismissButton = { TextButton({ writing = null }) { Text("Cancel", color = muted) } },
        )
    }
}

@Composable
fun OffersScreen(onBack: () -> Unit, onServer: (String) -> Unit) {
    val env = LocalEnv.current
    val snack = remember { SnackbarHostState() }
    // Actions on an offer go through act, which reports and reloads the list.
    val (load, reload) = rememberLoad("offers", { env.api.offers() })
    val act = rememberAct(snack, reload)
    Screen("Offered to you", onBack, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Box(Modifier.padding(pad)) {
            val d = load.data
            when {
                d == null && load.loading -> Loading()
                d == null -> Problem(load.error ?: "", reload)
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The empty state is shown as the only item.
                    if (d.offers.isEmpty()) item { EmptyState() }
                    // Items are keyed by each offer's uuid, so rows keep their state when the list
                    // changes. OfferItem returns a function run with the item scope and the index.
                    items(d.offers.size, key = OfferKeyAt({ it.uuid }, d.offers)) { OfferItem(d.offers, act, env, onServer)(this, it) }
                }
            }
        }
    }
}

/** The buy-credits hero, inside [Hero]: what the packs are for and the currency they're priced in. */
@Composable
private fun CreditsHero(d: PacksResp) {
    Text("CREDITS", color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    Text("Top up", color = Color.White, style = MaterialTheme.typography.displaySmall)
    // The conversion note appears only when the display currency differs from the base. With
    // currency EUR and base USD it reads "Prices in EUR, converted from USD."
    Text(
        "Credits pay for your hosted servers by the hour. Prices in ${d.currency}" +
            (if (d.currency != d.base) ", converted from ${d.base}." else "."),
        color = Color.White.copy(alpha = 0.88f),
    )
}

/** The referral page: banked days, the link to share, spending days, the rules, invited servers and history. */
@Composable
private fun ReferralsContent(
    d: ReferralsResp, context: Context, scope: CoroutineScope, act: (suspend () -> String?) -> Unit, env: Env,
    snack: SnackbarHostState, giftTo: String, setGiftTo: (String) -> Unit, gift: String, setGift: (String) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { ReferralsHero(d) }
        // The share card shows only when the response has a link.
        d.link?.let { link -> item { ShareCard(link, context, scope, snack) } }
        // Spending shows only with a positive balance and at least one target.
        if (d.balance > 0 && d.targets.isNotEmpty()) item {
            Block {
                Text("Spend days", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                ChipRow(d.targets.map { it.id to it.name }, giftTo, setGiftTo)
                // Non-digits are dropped and the entry is capped at 4 characters, so at most 9999.
                // Typing "12a5" gives "125".
                OutlinedTextField(
                    gift, { v -> setGift(v.filter { it.isDigit() }.take(4)) }, Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    label = { Text("Days, up to ${d.balance}") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // An empty entry reads as 0 days.
                val days = gift.toIntOrNull() ?: 0
                // The label is singular only for exactly 1. Spending is enabled for 1 up to the
                // balance, so with a balance of 30 an entry of 45 keeps the button disabled.
                GradientButton("Spend $days day${if (days == 1) "" else "s"}", {
                    // The target is read at click time, so the call uses the chip picked when the
                    // button was pressed.
                    val to = giftTo
                    // The entry clears only after spendDays returns normally, and its result is
                    // still passed on to act.
                    act { env.api.spendDays(days, to).also { setGift("") } }
                }, enabled = days in 1..d.balance)
            }
        }
        item {
            Block {
                Text("How it works", style = MaterialTheme.typography.titleMedium)
                val r = d.rules
                // Every rule line is filled from the numbers the response sends.
                listOf(
                    "${r.serverDays} days when a server you invite the bot to keeps ${r.minMembers}+ members for ${r.holdDays} days.",
                    "${r.buyDays} days when that server buys Premium.",
                    "The server gets ${r.welcomeDays} days of Premium to start.",
                    "Up to ${r.monthlyCap} days a month.",
                ).forEach { Text("• $it", color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp)) }
            }
        }
        // The header shows the people count and appears only when there are invited servers.
        if (d.servers.isNotEmpty()) item { SectionHeader("Servers you invited (${d.people} people)") }
        items(d.servers) { s ->
            Block {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.name, fontWeight = FontWeight.SemiBold)
                        // Only the parts present are joined. 12 members with no note and a date
                        // gives "12 members · date".
                        Text(listOfNotNull(s.members?.let { "$it members" }, s.note, s.at?.let(::dateOf)).joinToString(" · "),
                            color = muted, style = MaterialTheme.typography.bodySmall)
                    }
                    // The status pill is colored from the server's tone.
                    Pill(s.status, toneColor(s.tone))
                }
            }
        }
        if (d.history.isNotEmpty()) item { SectionHeader("History") }
        items(d.history) { h ->
            Block {
                // The place is appended after " · " only when there is one.
                Text("${h.what}${h.where?.let { " · $it" } ?: ""}", fontWeight = FontWeight.SemiBold)
                // Days are pluralized except when there is exactly 1, then the date follows.
                Text("${h.days} day${if (h.days == 1) "" else "s"} · ${dateOf(h.at)}", color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * The servers you can appeal to and the appeals you sent. Appeal opens the letter for that
 * server ([onWrite]), starting from a blank letter when the last one went elsewhere.
 */
@Composable
private fun AppealsContent(d: AppealsResp, letter: String, onWrite: (AppealServer) -> Unit, onLetter: (String) -> Unit) {
    // The last recipient a letter was opened for. It resets to null if this content leaves
    // composition, and then the next Appeal blanks any letter.
    var lastTo by remember { mutableStateOf<String?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { SectionHeader("Servers") }
        if (d.servers.isEmpty()) item { EmptyState("No server has anything to appeal.") }
        // The "s" and "a" prefixes keep server and appeal keys apart in one list even when ids
        // match.
        items(d.servers, key = { "s" + it.id }) { s ->
            Block {
                Text(s.name, fontWeight = FontWeight.SemiBold)
                // A server that can't be appealed shows its reason, or a generic line when none is
                // given.
                Text(if (s.canAppeal) "You can appeal here." else s.why ?: "You can’t appeal here.", color = muted, style = MaterialTheme.typography.bodySmall)
                if (s.canAppeal) TextButton({
                    // A letter is kept only when reopening for the same server. Write to A,
                    // cancel, reopen A and the text stays; open B and it is cleared.
                    if (lastTo != s.id && letter.isNotEmpty()) onLetter("")
                    lastTo = s.id
                    onWrite(s)
                }) { Text("Appeal", color = accent) }
            }
        }
        item { SectionHeader("Your appeals") }
        if (d.appeals.isEmpty()) item { EmptyState("You haven’t sent an appeal.") }
        items(d.appeals, key = { "a" + it.id }) { a ->
            Block {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(a.server, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    Pill(a.label, toneColor(a.tone))
                }
                // Each appeal shows its reason with its date.
                Text("${a.reason} · ${dateOf(a.at)}", color = muted, style = MaterialTheme.typography.bodySmall)
                // A reply line appears only once there is a response.
                a.response?.let { Text("Reply: $it", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp)) }
            }
        }
    }
}
