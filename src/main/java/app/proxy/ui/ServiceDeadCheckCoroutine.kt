/*
 * Runs AccountStatusCheck on the IO dispatcher and disconnects the VPN through the hosting
 * MainActivity only when it reports HostState.DEAD.
 */
package app.proxy.ui

import id.norvoto.proxy.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkServiceDead(holder: LoginFragment) {
    val state = withContext(Dispatchers.IO, AccountStatusCheck(null) as suspend CoroutineScope.() -> HostState)
    if (state == HostState.DEAD) {
        (holder.activity as? MainActivity)?.disconnectVpn()
    }
}
