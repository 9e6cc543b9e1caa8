/*
 * Scans the given host and port with ProxyScanner on the IO dispatcher, using the stored proxy
 * protocol or socks5 when none is set. Each working result is recorded into the fragment's per-URL
 * maps on the UI thread. A URL already in workingHosts is ignored, so the first result for a URL
 * wins.
 */
package app.proxy.ui

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProxyFragment.startSocksProxy(host: String, port: Int) {
    val proto = SessionCookieJar.proxyConfig?.proto ?: "socks5"
    try {
        withContext(Dispatchers.IO) {
            ProxyScanner.scan(host, port, proto) { result ->
                activity?.runOnUiThread {
                    if (result.isWorking) {
                        val url = result.url
                        if (url != null && !workingHosts.contains(url)) {
                            workingHosts.add(url)
                            hostLabels[url] = result.label
                            hostProviders[url] = result.provider
                            hostRtts[url] = result.rttMs
                            hostPings[url] = result.pingMs
                            hostQualities[url] = result.quality
                            scanEmptyTv.visibility = View.GONE
                        }
                    }
                }
            }
        }
    } finally {
        // Posted from finally, so the follow-up ScanTask runs whether the scan completes, throws
        // or is cancelled.
        handler.post(ScanTask(this, 1))
    }
}
