// Stands in for the proxy provider's SOCKS5 gateway (the host and ports proxy-config hands out):
// RFC 1928 + RFC 1929 username/password, a rotating port and a sticky range, the `__cr.<cc>`
// suffix, an exit address (127.0.B.H) of its own per sticky port, refused ports. There is no other
// network here: every CONNECT goes, from the exit address, to the IP-lookup stand-in's plain port.
package stubs

import java.io.*
import java.net.*
import kotlin.random.Random

class SocksGateway(private val accounts: Map<String, String>, private val target: Int, stickyCount: Int, refusedOffsets: Collection<Int>) {
    private val rotating = ServerSocket(0, 50, LOOP)
    private val sticky = openRange(stickyCount)
    private val refused = refusedOffsets.toSet()
    val rotatingPort get() = rotating.localPort
    val stickyMin get() = sticky.first().localPort
    val stickyMax get() = sticky.last().localPort
    val refusedPorts get() = refused.sorted().map { stickyMin + it }

    init {
        acceptLoop(rotating, "socks-rotating") { handle(it, null) }
        sticky.forEachIndexed { k, ss -> acceptLoop(ss, "socks-sticky-$k") { handle(it, k) } }
    }

    private fun openRange(n: Int): List<ServerSocket> {
        repeat(200) {
            val got = ArrayList<ServerSocket>()
            try {
                for (p in Random.nextInt(20_000, 60_000).let { it until it + n }) got += ServerSocket(p, 50, LOOP)
                return got
            } catch (e: IOException) {
                got.forEach { it.close() }
            }
        }
        throw IOException("no free range of $n ports")
    }

    /** Sticky port k leaves from 127.0.B.(10+k), B = 0 or 1 + country index; rotating picks H per connection. */
    fun exitFor(k: Int?, cc: String?): String? {
        val block = if (cc == null) 0 else IpLookup.COUNTRIES.indexOf(cc) + 1
        return if (cc != null && block == 0) null else "127.0.$block.${10 + (k ?: Random.nextInt(240))}"
    }

    private fun handle(s: Socket, k: Int?) {
        s.soTimeout = 30_000
        val i = DataInputStream(s.getInputStream())
        val o = s.getOutputStream()
        if (i.read() != 5) return
        val methods = ByteArray(i.read()).also { i.readFully(it) }
        if (2.toByte() !in methods) return o.write(byteArrayOf(5, -1))
        o.write(byteArrayOf(5, 2))
        if (i.read() != 1) return
        val user = String(ByteArray(i.read()).also { i.readFully(it) })
        val pass = String(ByteArray(i.read()).also { i.readFully(it) })
        val login = user.substringBefore("__cr.")
        if (accounts[login] != pass) return o.write(byteArrayOf(1, 1))
        o.write(byteArrayOf(1, 0))
        val req = ByteArray(4).also { i.readFully(it) }
        when (req[3].toInt()) {
            1 -> i.skipNBytes(4)
            3 -> i.skipNBytes(i.read().toLong())
            4 -> i.skipNBytes(16)
            else -> return reply(o, 8)
        }
        i.skipNBytes(2)
        if (req[1].toInt() != 1) return reply(o, 7)
        if (k != null && k in refused) return reply(o, 5)
        val cc = if ("__cr." in user) user.substringAfter("__cr.").lowercase() else null
        val exit = exitFor(k, cc) ?: return reply(o, 4)
        val up = Socket()
        try { up.bind(InetSocketAddress(exit, 0)); up.connect(InetSocketAddress(LOOP, target), 5_000) }
        catch (e: IOException) { up.close(); return reply(o, 1) }
        up.use {
            up.soTimeout = 30_000
            reply(o, 0, InetAddress.getByName(exit).address, up.localPort)
            daemon("socks-relay") {
                try { s.getInputStream().copyTo(up.getOutputStream()); up.shutdownOutput() } catch (_: IOException) {}
            }
            try { up.getInputStream().copyTo(o) } catch (_: IOException) {}
        }
    }

    private fun reply(o: OutputStream, code: Int, addr: ByteArray = ByteArray(4), port: Int = 0) =
        o.write(byteArrayOf(5, code.toByte(), 0, 1) + addr + byteArrayOf((port shr 8).toByte(), port.toByte()))
}
