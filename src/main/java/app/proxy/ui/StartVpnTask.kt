package app.proxy.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Starts the VPN service for a CONNECT intent. The connection's values are kept for
 * ProxyConfigResolver while the tunnel runs; the toggle waits for the service's STATUS broadcast.
 */
class StartVpnTask(
    private val context: Context,
    private val intent: Intent,
    private val host: String,
    private val port: Int,
    private val user: String,
    private val password: String,
    private val fragment: ProxyFragment,
) {
    suspend fun run() {
        SessionCookieJar.cachedHost = host
        SessionCookieJar.cachedPort = port
        SessionCookieJar.cachedUsername = user
        SessionCookieJar.cachedPassword = password
        SessionCookieJar.cachedProto = SessionCookieJar.proxyConfig?.proto ?: "socks5"
        ContextCompat.startForegroundService(context, intent)
        fragment.statusTv.text = "Menghubungkan…"
        fragment.toggleBtn.isEnabled = false
    }
}
