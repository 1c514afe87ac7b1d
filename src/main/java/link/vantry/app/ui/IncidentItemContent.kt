/*
 * Builds the renderer for one row of a lazy incident list. The returned lambda looks up the
 * incident at index i in the captured list and draws a Block with a header, a summary, the reason,
 * an optional excerpt, a source line and the choice buttons. The index must be within the list's
 * bounds. A choice whose op is "dismiss" passes act the result of IncidentOpBlock(env, server,
 * inc, op) straight away. Any other op only stores (incident, op) in confirm, and the screen that
 * owns that state acts on it.
 */
package link.vantry.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import link.vantry.app.Choice
import link.vantry.app.Incident

/**
 * Content of one incident row in the voice patrol list: a card with the
 * incident's details and a button per available choice.
 */
fun IncidentItemContent(
    list: List<Incident>,
    act: (suspend () -> String) -> Unit,
    env: Env,
    server: String,
    confirm: MutableState<Pair<Incident, String>?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val inc = list[i]
    Block {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${inc.id}", color = accent, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            // The name falls back from the user's name to userTag to "Someone". weight(1f) gives
            // the name the leftover width, so the status pill stays at the end and a long name is
            // cut with an ellipsis.
            Text(
                inc.user?.name ?: inc.userTag ?: "Someone",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The pill uses the warn colour only while the incident needs review; otherwise it
            // uses dim.
            Pill(inc.status, if (inc.needsReview) warn else dim)
        }
        // Optional parts are simply left out. For example, category "spam", severity "high",
        // repeats 3 and certainty 80 give "spam · high severity · said 3 times · transcript 80%
        // certain". A repeats value of 1 or less, or a null certainty, drops that segment.
        Text(
            "${inc.category} \u00b7 ${inc.severity} severity" +
                (if (inc.repeats > 1) " \u00b7 said ${inc.repeats} times" else "") +
                (inc.certainty?.let { " \u00b7 transcript $it% certain" } ?: ""),
            color = muted,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(inc.reason, style = MaterialTheme.typography.bodyMedium)
        inc.excerpt?.let {
            Text("\u201c$it\u201d", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        // listOfNotNull drops a null outcome or reviewer, so separators appear only between the
        // parts that are present.
        Text(
            listOfNotNull(
                "in ${inc.channel}",
                ago(inc.createdAt),
                inc.outcome,
                inc.reviewedBy?.name?.let { "by $it" },
            ).joinToString(" \u00b7 "),
            color = dim,
            style = MaterialTheme.typography.bodySmall,
        )
        // With no choices, both the spacer and the button row are skipped.
        if (inc.choices.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Horizontal scrolling keeps buttons reachable when there are too many to fit the
            // card's width.
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (c in inc.choices) {
                    // Dismiss gets an outlined button wired to act, env and server. Other ops
                    // get a filled button wired to the confirm state.
                    if (c.op == "dismiss") {
                        // The click lambda is remembered with all five inputs as keys, so it is
                        // rebuilt whenever any of them changes.
                        val onClick = remember(act, env, server, inc, c) {
                            DismissChoice(act, env, server, inc, c)
                        }
                        OutlinedButton(onClick = onClick) {
                            ChoiceLabel(c)
                        }
                    } else {
                        // This lambda is keyed only on the incident and the choice.
                        val onClick = remember(inc, c) {
                            ConfirmChoice(inc, c, confirm)
                        }
                        Button(onClick = onClick) {
                            ChoiceButtonLabel(c)
                        }
                    }
                }
            }
        }
    }
}

/** Dismiss runs at once, with no dialog: the incident's op goes to the server through act. */
private fun DismissChoice(act: (suspend () -> String) -> Unit, env: Env, server: String, inc: Incident, c: Choice): () -> Unit =
    { act(IncidentOpBlock(env, server, inc, c.op)) }

/** Stages the incident and op for the screen's confirm dialog. */
private fun ConfirmChoice(inc: Incident, c: Choice, confirm: MutableState<Pair<Incident, String>?>): () -> Unit =
    { confirm.value = inc to c.op }

/**
 * Renders the choice label on outlined (dismiss) buttons.
 */
@Composable private fun ChoiceLabel(c: Choice) = Text(c.label)
/**
 * Renders the same label on filled buttons that lead to confirmation.
 */
@Composable private fun ChoiceButtonLabel(c: Choice) = Text(c.label)
