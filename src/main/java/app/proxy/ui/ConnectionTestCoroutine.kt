package app.proxy.ui

import id.norvoto.proxy.ProxyVpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProxyFragment.runConnectionTest() {
    testBtn.isEnabled = false
    diagTv.text = getString(R.string.proxy_diag_testing)

    val lines = mutableListOf<String>()
    withContext(Dispatchers.IO) { runProxyTests(lines, this@runConnectionTest) }
    // The fragment may have detached while the tests ran on IO, so views must not be touched after
    // that.
    if (!isAttachedAndAlive()) return
    diagTv.text = lines.joinToString("\n")
    // The button is re-enabled only while the VPN service is still running.
    testBtn.isEnabled = ProxyVpnService.isRunning
}
