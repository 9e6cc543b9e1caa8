/*
 * Finds the public IP and its geolocation as seen through a SOCKS5 proxy, using a raw socket
 * rather than an HTTP client. fetchPublicIp and fetchIpInfo call requestViaProxy, which runs the
 * blocking fetchThroughProxy on the IO dispatcher. That method does the SOCKS handshake, sends one
 * HTTP/1.1 GET on port 80, and reads until the server closes. extractHttpBody then strips the
 * headers, and parseIpInfo maps the JSON. The lazy clients, cookie jar and store are shared
 * singleton state that these fetch methods do not touch.
 */
package app.proxy.ui

import app.proxy.data.SessionStore
import id.norvoto.proxy.Secrets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket

object IpInfoClient {
    val clientLazy = lazy(HttpClientFactory.HEADERED_CLIENT)
    val httpClient get() = clientLazy.value

    val cookieJar = SessionCookieJar()

    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var store: SessionStore

    val ipApiClientLazy = lazy(HttpClientFactory.NO_TIMEOUT_CLIENT)
    val ipifyClientLazy = lazy(HttpClientFactory.SHORT_TIMEOUT_CLIENT)

    /**
     * Returns null when no blank line ends the headers. A chunked body such as
     * "5\r\nhello\r\n0\r\n\r\n" decodes to "hello"; any other body is returned as is.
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
                // A malformed size line, the zero-size last chunk, or a truncated chunk stops
                // decoding, and whatever was decoded so far is returned.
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
        // A single read may return fewer bytes than asked, so it loops until the buffer is full;
        // an early end of stream throws EOFException.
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
            // Returns null unless the service reports success and a non-empty query IP; missing
            // fields become empty strings through optString, and any parse error also yields null.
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

    /**
     * SOCKS5 (RFC 1928, username/password auth of RFC 1929) to targetHost:targetPort by domain
     * name, then a plain HTTP GET of path; returns the reply's body, or null on any failure.
     */
    fun fetchThroughProxy(
        proxyHost: String, proxyPort: Int, timeoutMs: Int, user: String, pass: String,
        targetHost: String, targetPort: Int, path: String
    ): String? {
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(proxyHost, proxyPort), timeoutMs)
                socket.soTimeout = timeoutMs
                val input = socket.getInputStream()
                val output = socket.getOutputStream()
                // Greeting: protocol version 5, one method offered, method 2 (username/password).
                output.write(byteArrayOf(5, 1, 2))
                val method = ByteArray(2)
                readFully(input, method)
                // The proxy must answer version 5 and accept method 2, otherwise the attempt gives
                // up.
                if (method[0].toInt() != 5 || method[1].toInt() != 2) return null
                val u = user.toByteArray()
                val p = pass.toByteArray()
                // Sub-negotiation version 1, followed by the length-prefixed username and the
                // length-prefixed password.
                output.write(byteArrayOf(1, u.size.toByte()) + u + byteArrayOf(p.size.toByte()) + p)
                val auth = ByteArray(2)
                readFully(input, auth)
                // A non-zero status byte means the credentials were rejected.
                if (auth[1].toInt() != 0) return null
                val h = targetHost.toByteArray()
                // CONNECT (command 1) with address type 3, a length-prefixed domain name. The port
                // follows big-endian, so 80 is sent as 0 and 80, and 443 as 1 and 187.
                output.write(
                    byteArrayOf(5, 1, 0, 3, h.size.toByte()) + h +
                        byteArrayOf((targetPort shr 8).toByte(), targetPort.toByte())
                )
                val reply = ByteArray(4)
                readFully(input, reply)
                if (reply[1].toInt() != 0) return null
                // The bound address and port that end the reply are skipped.
                val addrLen = when (reply[3].toInt()) {
                    1 -> 4
                    4 -> 16
                    3 -> input.read()
                    else -> return null
                }
                // The extra 2 bytes are the bound port.
                readFully(input, ByteArray(addrLen + 2))
                output.write("GET $path HTTP/1.1\r\nHost: $targetHost\r\nConnection: close\r\n\r\n".toByteArray())
                // readBytes reads until end of stream, which works because the request asks the
                // server to close the connection.
                return extractHttpBody(String(input.readBytes(), Charsets.UTF_8))
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The target port is fixed at 80, so the lookup services are reached over plain HTTP.
     */
    suspend fun requestViaProxy(
        proxyHost: String, proxyPort: Int, user: String, pass: String,
        targetHost: String, path: String, connectTimeoutMs: Int
    ): String? = withContext(Dispatchers.IO) {
        fetchThroughProxy(proxyHost, proxyPort, connectTimeoutMs, user, pass, targetHost, 80, path)
    }

    suspend fun fetchPublicIp(
        proxyHost: String, proxyPort: Int, user: String, pass: String
    ): String? {
        val body = requestViaProxy(
            proxyHost, proxyPort, user, pass,
            Secrets.INSTANCE.ipifyHost, "/?format=json", 15000
        ) ?: return null
        return try {
            // Null when the body is not JSON or carries no ip field.
            JSONObject(body).optString("ip").takeIf { it.isNotEmpty() }
        } catch (e: Exception) { null }
    }

    suspend fun fetchIpInfo(
        proxyHost: String, proxyPort: Int, user: String, pass: String
    ): IpInfo? {
        val body = requestViaProxy(
            proxyHost, proxyPort, user, pass,
            Secrets.INSTANCE.ipApiHost,
            "/json/?fields=status,message,query,country,countryCode," +
                "regionName,city,zip,isp,org,as,timezone",
            10000
        ) ?: return null
        return parseIpInfo(body)
    }
}
