package app.proxy.ui

import id.norvoto.proxy.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Disconnects only when the status is DEAD and the current activity is a MainActivity.
 */
internal suspend fun checkServiceDead(holder: ProxyVpnHolder) {
    val state = withContext(Dispatchers.IO) { checkAccountStatus() }
    if (state == HostState.DEAD) {
        (holder.currentActivity as? MainActivity)?.disconnectVpn()
    }
}
