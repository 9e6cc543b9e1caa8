package app.proxy.ui

import id.norvoto.proxy.Secrets
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

/** Probes one proxy with the account's login (startSocksProxy's scan). */
object ProxyScanner {
    class ProbeResult(
        val isWorking: Boolean, val url: String?, val label: String, val provider: String,
        val rttMs: Long, val pingMs: Long, val quality: Int
    )

    /**
     * pingMs is the TCP connect time to host:port (-1 when it fails), rttMs the time of an IP lookup
     * through the proxy over proto (socks5, else an HTTP proxy); label and provider are the exit's
     * country and ISP, quality 1..100 falls 1 per 20 ms of rttMs (0 when not working).
     */
    suspend fun scan(host: String, port: Int, proto: String, report: (ProbeResult) -> Unit) {
        val login = SessionCookieJar.proxyConfig?.login ?: ""
        val password = SessionCookieJar.proxyConfig?.password ?: ""
        var start = System.currentTimeMillis()
        val pingMs = try {
            Socket().use { it.connect(InetSocketAddress(host, port), 5000) }
            System.currentTimeMillis() - start
        } catch (e: Exception) { -1L }
        start = System.currentTimeMillis()
        val info = if (proto == "socks5") IpInfoClient.fetchIpInfo(host, port, login, password)
            else fetchViaHttpProxy(host, port, login, password)
        val rttMs = System.currentTimeMillis() - start
        report(ProbeResult(
            info != null, "$proto://$login:$password@$host:$port", info?.country ?: "", info?.isp ?: "",
            rttMs, pingMs, if (info == null) 0 else (100 - rttMs / 20).coerceIn(1, 100).toInt()
        ))
    }

    private fun fetchViaHttpProxy(host: String, port: Int, login: String, password: String): IpInfo? = try {
        val client = OkHttpClient.Builder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))).build()
        val request = Request.Builder()
            .url("http://${Secrets.INSTANCE.ipApiHost}/json/?fields=status,message,query,country,countryCode,city,isp")
            .header("Proxy-Authorization", Credentials.basic(login, password)).build()
        client.newCall(request).execute().use { response -> response.body?.string()?.let { IpInfoClient.parseIpInfo(it) } }
    } catch (e: Exception) { null }
}
