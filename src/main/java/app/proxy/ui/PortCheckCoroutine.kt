/*
 * Shares scan state with the fragment: the result lists, selectedResult, testTotal, scanBusy and
 * scanInterrupted are written here and shown by the dispatched events. Ports are probed one after
 * another, so the run time grows with the count.
 */
package app.proxy.ui

import android.view.View
import app.proxy.scan.DispatchRunnable
import id.norvoto.proxy.Secrets
import util.HostResolver
import java.util.Locale

/**
 * Port check: tests the first [count] sticky ports of the account through the gateway. A filled
 * [ip] is looked up first and its country becomes the targeting (login `<login>__cr.<cc>`). Every
 * event reaches the screen through DispatchRunnable 2; a check that ends without Done or Error
 * (cancelled, failed) sets scanInterrupted and posts ScanTask 1.
 */
internal suspend fun ProxyFragment.runPortCheck(count: Int, ip: String) {
    scanBusy = true
    scanBtn.isEnabled = false
    scanProgress.visibility = View.VISIBLE
    // Old results and the earlier pick are cleared first, so the fixed-mode VPN start cannot use a
    // stale selectedResult.
    okResults.clear()
    failResults.clear()
    SessionCookieJar.selectedResult = null
    testTotal = count
    renderScanResults(false)
    updateScanSummary(0, true, false)
    updateToggleEnabled()

    // Only a Done or Error event sets this, so the early returns after an Error also skip the
    // finally block's cleanup.
    var ended = false
    fun post(event: ScanEvent) {
        if (event is Done || event is Error) ended = true
        handler.post(DispatchRunnable(this, 2, event))
    }
    try {
        val cfg = SessionCookieJar.proxyConfig
        if (cfg == null || !ProxyFragment.hasCredentials()) {
            post(Error("Akun proxy belum siap — isi atau pilih akun dulu."))
            return
        }
        val host = HostResolver.normalizeHost(cfg.host)
        var login = cfg.login
        // The lookup goes through the rotating SOCKS5 port with the base login, before any country
        // suffix is added.
        if (ip.isNotEmpty()) {
            post(Status("Mencari info IP $ip…"))
            val body = IpInfoClient.requestViaProxy(
                host, cfg.socks5RotatingPort, cfg.login, cfg.password, Secrets.INSTANCE.ipApiHost,
                "/json/$ip?fields=status,message,query,country,countryCode,regionName,city,zip,isp,org,as,timezone",
                10000
            )
            // A null body or an unparsable reply ends the check with an Error.
            val info = body?.let { IpInfoClient.parseIpInfo(it) }
            if (info == null) {
                post(Error("Info IP $ip tidak ditemukan."))
                return
            }
            post(Detail(info.ip, info.country, info.isp))
            if (info.countryCode.isNotEmpty()) {
                // Example: login abc and country code DE give abc__cr.de; Locale.ROOT keeps the
                // lowercasing independent of the device language.
                login = "${cfg.login}__cr.${info.countryCode.lowercase(Locale.ROOT)}"
                post(Combo("${info.country} (${info.countryCode})"))
            }
        }
        // Example: sticky ports 20000..20009 with count 50 give ten ports and testTotal 10; when
        // min exceeds max the list is empty and the check ends with Done(0, 0, 0).
        val ports = (cfg.stickyPortMin..cfg.stickyPortMax).take(count)
        testTotal = ports.size
        var ok = 0
        var fail = 0
        post(Status("Mengetes ${ports.size} port…"))
        for ((i, port) in ports.withIndex()) {
            val info = IpInfoClient.fetchIpInfo(host, port, login, cfg.password)
            if (info != null) {
                ok++
                val asn = info.asn.split(" ").first()
                // ProxyClickListener later parses this URL form with HostResolver.parseUrl for the
                // fixed-mode VPN start.
                post(Result(ScanResult(port, info.ip, info.country, info.isp, "socks5://$login:${cfg.password}@$host:$port", asn)))
            } else {
                fail++
                post(Fail("tidak merespons", port))
            }
            post(Progress(i + 1, ports.size))
        }
        post(Done(ok, fail, ports.size))
    } finally {
        if (!ended) {
            scanBusy = false
            scanInterrupted = true
            handler.post(ScanTask(this, 1))
        }
    }
}
