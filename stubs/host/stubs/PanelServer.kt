// Stands in for the proxy service's web panel (the base URL in Secrets): users and `dp_session`
// sessions, proxy accounts and the current one, own proxy credentials (tested through the gateway
// stand-in before they are stored), password changes, proxy config, a small HTML page.
package stubs

import java.io.DataInputStream
import java.net.*
import java.security.SecureRandom

/**
 * Serves a JSON panel on a loopback port for the users in the data map. Login stores a random
 * 48-hex-character token in sessions and sends it as the dp_session cookie, and every route past
 * login and logout resolves that cookie to a User. A password change may move the user's tokens
 * into ended, which turns their later requests from 401 into 403. Saving own credentials first
 * runs probe, a SOCKS5 login through the gateway's rotating port to the IP lookup, and stores them
 * only when that returns a success answer.
 */
class PanelServer(private val data: Map<*, *>, private val gw: SocksGateway) {
    private class User(m: Map<*, *>) {
        val name = m["username"] as String
        var password = m["password"] as String
        val isAdmin = m["is_admin"] == true
        val allowAdmin = m["allow_admin_proxy"] == true
        val endSessions = m["end_sessions_on_password_change"] == true
        val accounts = (m["accounts"] as List<*>).map { it as Map<*, *> }
        var current = m["current"] as? String ?: ""
        var own = m["own"] as? Map<*, *>
    }

    private var users = mapOf<String, User>()
    private val sessions = HashMap<String, String>()
    private val ended = HashSet<String>()
    private val server = ServerSocket(0, 50, LOOP)
    val port get() = server.localPort

    init {
        reset()
        serveHttp(server, "panel") { synchronized(this) { route(it) } }
    }

    /** Users back to the data file; all sessions dropped. */
    @Synchronized fun reset() {
        users = (data["users"] as List<*>).map { User(it as Map<*, *>) }.associateBy { it.name }
        sessions.clear()
        ended.clear()
    }

    private fun err(code: Int, msg: String) = Resp(code, json("ok" to false, "error" to msg))
    private fun ok(vararg kv: Pair<String, Any?>) = Resp(200, json("ok" to true, *kv))

    private fun route(r: Req): Resp {
        val token = r.cookie("dp_session").orEmpty()
        val u = sessions[token]?.let { users[it] }
        val f = r.form
        when (r.path) {
            "/" -> return Resp(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Panel</title></head><body><h1>Panel</h1><p>" +
                (u?.let { "Masuk sebagai <b>${it.name.replace("<", "&lt;")}</b>." } ?: "Belum login.") +
                "</p><p><a href=\"https://example.com/\">Bantuan</a></p></body></html>", "text/html")
            "/api/auth/login" -> {
                val v = users[f["username"]]
                if (r.method != "POST" || v == null || v.password != f["password"]) return err(401, "Username atau kata sandi salah.")
                val t = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
                sessions[t] = v.name
                return ok("user" to v.name).copy("Set-Cookie: dp_session=$t; Path=/; HttpOnly")
            }
            "/api/auth/logout" -> {
                sessions.remove(token)
                return ok().copy("Set-Cookie: dp_session=; Path=/; Max-Age=0")
            }
        }
        if (u == null) return err(if (token in ended) 403 else 401, "Sesi berakhir.")
        return when ("${r.method} ${r.path}") {
            "GET /api/accounts/me" -> accounts(u)
            "GET /api/apk/proxy-config" -> config(u)
            "POST /api/accounts/me/current" ->
                if (u.allowAdmin && u.accounts.any { it["name"] == f["name"] }) ok().also { u.current = f["name"]!! }
                else err(400, "Akun tidak ditemukan.")
            "POST /api/accounts/me/password" -> password(u, f)
            "POST /api/accounts/me/own" -> saveOwn(u, f)
            "POST /api/accounts/me/own/delete" -> ok().also { u.own = null }
            else -> err(404, "Tidak ditemukan.")
        }
    }

    private fun Resp.copy(header: String) = Resp(code, body, type, listOf(header))

    private fun accounts(u: User): Resp {
        val login = u.own?.get("login") as? String ?: ""
        return ok("accounts" to if (u.allowAdmin) u.accounts.map { mapOf("name" to it["name"], "login" to it["login"]) } else listOf(),
            "current" to if (u.allowAdmin && u.own == null) u.current else "", "allow_admin_proxy" to u.allowAdmin, "own_proxy_set" to (u.own != null),
            "own_proxy_user" to if (login.isEmpty()) "" else login.take(2) + "***" + login.drop(4).takeLast(2),
            "own_proxy_login" to login, "own_proxy_proto" to (u.own?.get("proto") ?: "socks5"))
    }

    private fun config(u: User): Resp {
        val acc = u.accounts.firstOrNull { it["name"] == u.current } ?: u.accounts.firstOrNull()
        val src = u.own ?: acc?.takeIf { u.allowAdmin } ?: return Resp(200, json("ok" to false, "user" to u.name, "source" to "none",
            "allow_admin_proxy" to u.allowAdmin, "own_proxy_set" to false, "is_admin" to u.isAdmin))
        return ok("user" to u.name, "source" to if (u.own != null) "own" else "admin",
            "account_name" to if (u.own != null) "" else src["name"], "login" to src["login"], "password" to src["password"],
            "host" to "127.0.0.1", "socks5_rotating_port" to gw.rotatingPort, "http_rotating_port" to 0,
            "sticky_port_min" to gw.stickyMin, "sticky_port_max" to gw.stickyMax, "allow_admin_proxy" to u.allowAdmin,
            "own_proxy_set" to (u.own != null), "is_admin" to u.isAdmin, "proto" to (src["proto"] ?: "socks5"))
    }

    private fun password(u: User, f: Map<String, String>): Resp {
        val new = f["new_password"].orEmpty()
        when {
            f["current_password"] != u.password -> return err(400, "Kata sandi saat ini salah.")
            new.length < 6 -> return err(400, "Kata sandi baru minimal 6 karakter.")
            new != f["confirm_password"] -> return err(400, "Konfirmasi kata sandi tidak cocok.")
        }
        u.password = new
        if (u.endSessions) sessions.entries.removeIf { (t, n) -> (n == u.name).also { if (it) ended += t } }
        return ok("session_ended" to u.endSessions)
    }

    private fun saveOwn(u: User, f: Map<String, String>): Resp {
        val login = f["login"].orEmpty().trim()
        val pass = f["password"].orEmpty()
        val proto = f["proto"].orEmpty().ifEmpty { "socks5" }
        if (login.isEmpty() || pass.isEmpty()) return err(400, "Login dan password wajib diisi.")
        if (proto !in listOf("socks5", "http", "https")) return err(400, "Protokol tidak dikenal.")
        val info = try { probe(login, pass) } catch (e: Exception) { return err(200, "Tes kredensial gagal: ${e.message}") }
        u.own = mapOf("login" to login, "password" to pass, "proto" to proto)
        return ok("test_ip" to info["query"], "test_country" to info["country"])
    }

    /** SOCKS5 client: logs in at the gateway's rotating port and asks the IP lookup who it is. */
    private fun probe(login: String, pass: String): Map<*, *> = Socket().use { s ->
        s.connect(InetSocketAddress(LOOP, gw.rotatingPort), 5_000)
        s.soTimeout = 10_000
        val i = DataInputStream(s.getInputStream())
        val o = s.getOutputStream()
        val u = login.toByteArray()
        val p = pass.toByteArray()
        o.write(byteArrayOf(5, 1, 2, 1, u.size.toByte()) + u + byteArrayOf(p.size.toByte()) + p)
        if (i.readShort().toInt() != 0x0502) throw Exception("gateway menolak metode login")
        if (i.readShort().toInt() != 0x0100) throw Exception("login atau password ditolak gateway")
        o.write(byteArrayOf(5, 1, 0, 3, 9) + "ip-lookup".toByteArray() + byteArrayOf(0, 80))
        val rep = ByteArray(10).also { i.readFully(it, 0, 2) }
        if (rep[1].toInt() != 0) throw Exception("gateway menjawab kode ${rep[1]}")
        i.readFully(rep, 2, 8)
        o.write("GET /json/?fields=status,query,country HTTP/1.1\r\nHost: ip-lookup\r\nConnection: close\r\n\r\n".toByteArray())
        (parseJson(String(i.readBytes()).substringAfter("\r\n\r\n")) as Map<*, *>)
            .takeIf { it["status"] == "success" } ?: throw Exception("IP keluar tidak terbaca")
    }
}
