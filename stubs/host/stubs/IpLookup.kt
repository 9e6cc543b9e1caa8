// Stands in for the two IP-lookup services that Secrets names (`/json/...` and `/?format=json`):
// a plain HTTP port (the gateway stand-in relays every CONNECT to it) and an HTTPS port (the app's
// direct lookup). Answers about the address a request really comes from, from its own table.
package stubs

import java.net.ServerSocket
import okhttp3.tls.*

class IpLookup {
    val cert: HeldCertificate = HeldCertificate.Builder().commonName("127.0.0.1")
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
    private val plain = ServerSocket(0, 50, LOOP)
    private val tls = HandshakeCertificates.Builder().heldCertificate(cert).build()
        .sslContext().serverSocketFactory.createServerSocket(0, 50, LOOP)
    val plainPort get() = plain.localPort
    val tlsPort get() = tls.localPort

    init {
        serveHttp(plain, "ip-lookup") { answer(it) }
        serveHttp(tls, "ip-lookup-tls") { answer(it) }
    }

    private fun answer(r: Req): Resp {
        if (r.path == "/") return Resp(200, json("ip" to r.remote))
        val ip = r.path.removePrefix("/json").trim('/').ifEmpty { r.remote }  // `/json/` or `/json/<ip>`
        val row = locate(ip) ?: return Resp(200, json("status" to "fail", "message" to "invalid query", "query" to ip))
        val all = linkedMapOf<String, Any?>("status" to "success") + KEYS.zip(row) + ("query" to ip)
        val fields = r.query["fields"]?.split(',')?.map { it.trim() }
        return Resp(200, enc(if (fields == null) all else all.filterKeys { it in fields }))
    }

    companion object {
        val KEYS = listOf("country", "countryCode", "regionName", "city", "zip", "isp", "org", "as", "timezone")
        private val ROWS = """
            Indonesia|ID|DKI Jakarta|Jakarta|10110|PT Telkom Indonesia|Telkom Indonesia|AS7713 PT Telekomunikasi Indonesia|Asia/Jakarta
            Indonesia|ID|East Java|Surabaya|60111|PT Indosat Tbk|Indosat Ooredoo|AS4761 INDOSAT-INP-AP|Asia/Jakarta
            Singapore|SG|Central Singapore|Singapore|018989|DigitalOcean, LLC|DigitalOcean|AS14061 DigitalOcean, LLC|Asia/Singapore
            United States|US|Virginia|Ashburn|20149|Amazon.com, Inc.|AWS EC2|AS14618 Amazon.com, Inc.|America/New_York
            Japan|JP|Tokyo|Tokyo|100-0001|NTT Communications|NTT|AS4713 NTT Communications Corporation|Asia/Tokyo
        """.trimIndent().trim().lines().map { it.split('|') }

        /** Country codes (lower case) in table order; the gateway numbers its exit blocks by it. */
        val COUNTRIES = ROWS.map { it[1].lowercase() }.distinct()

        /** 127.0.0.1 (the device itself) and a few public sample addresses for `/json/<ip>`. */
        private val SAMPLES = mapOf("127.0.0.1" to 0, "36.72.10.1" to 0, "128.199.10.1" to 2, "3.80.10.1" to 3)

        /** Exit addresses 127.0.B.H (H >= 10): block 0 cycles through all rows, block c+1 through country c. */
        fun locate(ip: String): List<String>? {
            SAMPLES[ip]?.let { return ROWS[it] }
            val p = ip.split('.').map { it.toIntOrNull() ?: -1 }
            if (p.size != 4 || p[0] != 127 || p[1] != 0 || p[3] !in 10..255) return null
            val rows = if (p[2] == 0) ROWS else ROWS.filter { it[1].lowercase() == COUNTRIES.getOrNull(p[2] - 1) }
            return if (rows.isEmpty()) null else rows[(p[3] - 10) % rows.size]
        }
    }
}
