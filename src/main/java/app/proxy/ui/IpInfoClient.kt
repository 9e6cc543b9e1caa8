package app.proxy.ui

import id.norvoto.proxy.Secrets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

object IpInfoClient {
    val clientLazy = lazy { HttpClientFactory.HEADERED_CLIENT }
    val httpClient get() = clientLazy.value

    val proxyConfig = SessionCookieJar()

    val ipApiClientLazy = lazy { HttpClientFactory.NO_TIMEOUT_CLIENT }
    val ipifyClientLazy = lazy { HttpClientFactory.SHORT_TIMEOUT_CLIENT }

    /**
     * Returns the text after the first blank line, or null if the headers never end. A chunked
     * body is reassembled.
     */
    fun extractHttpBody(data: String): String? {
        val headerEnd = data.indexOf("\r\n\r\n")
        if (headerEnd < 0) return null
        val headers = data.substring(0, headerEnd)
        var body = data.substring(headerEnd + 4)
        // Decode a chunked body: hex size line, chunk data, CRLF
        if (headers.contains("transfer-encoding: chunked", ignoreCase = true)) {
            val result = StringBuilder()
            while (true) {
                val lineEnd = body.indexOf("\r\n")
                if (lineEnd < 0) break
                val sizeStr = body.substring(0, lineEnd).trim()
                // Decoding stops at a non-hex size line, the zero-size last chunk, or a truncated
                // chunk, and returns what it has so far. "4\r\nWiki\r\n5\r\npedia\r\n0\r\n\r\n"
                // gives "Wikipedia".
                val size = sizeStr.toIntOrNull(16) ?: break
                if (size == 0) break
                val start = lineEnd + 2
                val end = start + size
                if (body.length < end) break
                result.append(body.substring(start, end))
                body = body.substring(end)
                if (body.startsWith("\r\n")) {
                    body = body.substring(2)
                }
            }
            return result.toString()
        }
        return body
    }

    @Throws(IOException::class)
    fun readFully(stream: InputStream, buffer: ByteArray) {
        var offset = 0
        while (offset < buffer.size) {
            val read = stream.read(buffer, offset, buffer.size - offset)
            if (read < 0) {
                throw EOFException()
            }
            offset += read
        }
    }

    fun parseIpInfo(body: String): IpInfo? {
        return try {
            val json = JSONObject(body)
            // Only status "success" counts. An empty query IP or any parse error also yields null.
            if (json.optString("status") != "success") return null
            val ip = json.optString("query")
            IpInfo(
                ip = ip,
                country = json.optString("country"),
                countryCode = json.optString("countryCode"),
                region = json.optString("regionName"),
                city = json.optString("city"),
                zip = json.optString("zip"),
                isp = json.optString("isp"),
                org = json.optString("org"),
                asn = json.optString("as"),
                timezone = json.optString("timezone")
            ).takeIf { ip.isNotEmpty() }
        } catch (e: Exception) { null }
    }

    suspend fun requestViaProxy(
        proxyHost: String, proxyPort: Int, user: String, pass: String,
        targetHost: String, path: String, connectTimeoutMs: Int
    ): String? = withContext(Dispatchers.IO) {
        fetchThroughProxy(proxyHost, proxyPort, connectTimeoutMs, user, pass, targetHost, 80, path)
    }

    suspend fun fetchPublicIp(
        proxyHost: String, proxyPort: Int, user: String, pass: String
    ): String? {
        // Allows 15 s to connect. Returns null on no response, bad JSON or an empty "ip".
        val body = requestViaProxy(
            proxyHost, proxyPort, user, pass,
            Secrets.ipifyHost, "/?format=json", 15000
        ) ?: return null
        return try {
            JSONObject(body).optString("ip").takeIf { it.isNotEmpty() }
        } catch (e: Exception) { null }
    }

    suspend fun fetchIpInfo(
        proxyHost: String, proxyPort: Int, user: String, pass: String
    ): IpInfo? {
        // The fields list limits the response to what parseIpInfo reads. 10 s connect timeout.
        val body = requestViaProxy(
            proxyHost, proxyPort, user, pass,
            Secrets.ipApiHost,
            "/json/?fields=status,message,query,country,countryCode," +
                "regionName,city,zip,isp,org,as,timezone",
            10000
        ) ?: return null
        return parseIpInfo(body)
    }
}
