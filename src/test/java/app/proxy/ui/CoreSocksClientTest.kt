package app.proxy.ui

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.StandIns
import util.HostResolver

class CoreSocksClientTest {
    private val gw = StandIns.start()

    private fun fetch(port: Int, pass: String = "pa_pass", timeoutMs: Int = 5000) =
        IpInfoClient.fetchThroughProxy("127.0.0.1", port, timeoutMs, "pa_user", pass, "lookup.test", 80, "/?format=json")

    @Test
    fun stickyPortAnswersWithItsOwnExit() {
        assertEquals("{\"ip\":\"127.0.0.10\"}", fetch(gw.stickyMin))
    }

    @Test
    fun wrongPasswordGivesNull() {
        assertNull(fetch(gw.rotatingPort, pass = "wrong"))
    }

    @Test
    fun refusedConnectGivesNull() {
        assertNull(fetch(gw.refusedPorts.first()))
    }

    @Test
    fun nothingListeningGivesNull() {
        val port = ServerSocket(0).use { it.localPort }
        assertNull(fetch(port))
    }

    @Test
    fun silentServerTimesOutToNull() {
        ServerSocket(0).use { assertNull(fetch(it.localPort, timeoutMs = 300)) }
    }

    @Test
    fun parseUrlReadsBackTheScanUrl() {
        val p = HostResolver.parseUrl("socks5://pa_user__cr.id:pa_pass@127.0.0.1:${gw.stickyMin}")!!
        assertEquals(listOf("127.0.0.1", gw.stickyMin, "pa_user__cr.id", "pa_pass"), listOf(p.host, p.port, p.username, p.password))
        assertNull(HostResolver.parseUrl("socks5://127.0.0.1:1080"))
    }
}
