/*
 * Renders CPU, memory and disk meters for the host detail screen. Each metric prefers the latest
 * value in the live state and otherwise uses the snapshot from the server response. The shown
 * fraction is measured against the response's limits.
 */
package link.vantry.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import link.vantry.app.HostServerResp
import link.vantry.app.HostStatus

/* ───────────────────────── detail screen ────────────────────── */

internal class HostStatsItem(
    private val resp: HostServerResp,
    private val live: MutableState<HostStatus?>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Live values win; fall back to the snapshot from the server response.
        val st = live.value
        // The fallback is per metric: a live status whose cpu is null still shows the snapshot
        // cpu, while its non-null memory wins.
        val cpu = st?.cpu ?: resp.stats.cpu
        val mem = st?.memBytes ?: resp.stats.memBytes
        val disk = st?.diskBytes ?: resp.stats.diskBytes

        Block {
            Meter(
                label = "CPU",
                value = cpu?.let { "${trim(it)}%" } ?: "—",
                cap = "limit ${resp.limits.cpuPct}%",
                frac = cpu?.let { (it / resp.limits.cpuPct.coerceAtLeast(1)).toFloat() },
            )
            Spacer(Modifier.height(10.dp))
            Meter(
                label = "Memory",
                value = bytes(mem),
                cap = "of ${mb(resp.limits.memoryMb)}",
                frac = mem?.let { (it / (resp.limits.memoryMb * 1048576.0).coerceAtLeast(1.0)).toFloat() },
            )
            Spacer(Modifier.height(10.dp))
            Meter(
                label = "Disk",
                value = bytes(disk),
                cap = "of ${mb(resp.limits.diskMb)}",
                frac = disk?.let { (it / (resp.limits.diskMb * 1048576.0).coerceAtLeast(1.0)).toFloat() },
            )
        }
    }
}
