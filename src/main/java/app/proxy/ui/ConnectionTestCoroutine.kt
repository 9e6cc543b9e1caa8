/*
 * Runs a proxy connection test from ProxyFragment, writing one result line per check into diagTv
 * and keeping the test button disabled while it runs.
 */
package app.proxy.ui

import id.norvoto.proxy.ProxyVpnService
import id.norvoto.proxy.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProxyFragment.runConnectionTest() {
    testBtn.isEnabled = false
    diagTv.text = getString(R.string.proxy_diag_testing)

    val lines = mutableListOf<String>()
    withContext(Dispatchers.IO) { runProxyTests(lines, this@runConnectionTest) }
    // Network work can finish after the fragment is gone, so views are touched only while it is
    // still attached.
    if (!isAttachedAndAlive()) return
    diagTv.text = lines.joinToString("\n")
    // Re-enabled only while the VPN service is running.
    testBtn.isEnabled = ProxyVpnService.isRunning
}

/** One line per proxy check through IpInfoClient, with the credentials in use. */
internal suspend fun runProxyTests(lines: MutableList<String>, fragment: ProxyFragment) {
    // View state is read on the main thread, although the caller runs this on the IO dispatcher.
    val (rotating, country) = withContext(Dispatchers.Main) {
        (fragment.modeGroup.checkedRadioButtonId == R.id.modeRotating) to fragment.countryEt.text.toString()
    }
    val creds = withContext(Dispatchers.IO, ProxyConfigResolver(fragment, rotating, country, null) as suspend CoroutineScope.() -> ProxyCreds?)
    if (creds == null) {
        lines.add("Tidak ada kredensial proxy yang sedang dipakai.")
        return
    }
    // Each check adds exactly one line: the result, a no-answer note when the block returns null,
    // or the exception message.
    suspend fun check(label: String, block: suspend () -> String?) {
        lines.add(try { "$label: " + (block() ?: "gagal (tidak ada jawaban)") } catch (e: Exception) { "$label: error — ${e.message}" })
    }
    check("IP publik lewat proxy") { IpInfoClient.fetchPublicIp(creds.hostIp, creds.port, creds.user, creds.pass) }
    check("Info IP lewat proxy") {
        IpInfoClient.fetchIpInfo(creds.hostIp, creds.port, creds.user, creds.pass)?.let { "${it.ip} · ${it.country} · ${it.isp}" }
    }
}
