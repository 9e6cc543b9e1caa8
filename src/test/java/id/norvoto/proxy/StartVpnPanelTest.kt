package id.norvoto.proxy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.proxy.data.SessionStore
import app.proxy.ui.LaunchVpnJob
import app.proxy.ui.LoginFragment
import app.proxy.ui.ProxyFragment
import app.proxy.ui.SessionCookieJar
import app.proxy.ui.WebPanelFragment
import app.proxy.ui.runProxyTests
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import java.time.Duration

/** Jobs 1 and 13–16: start, VPN start chain, connection test, Panel tab, VPN service intents. */
@RunWith(RobolectricTestRunner::class)
class StartVpnPanelTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start().panel.reset()
        SessionCookieJar.proxyConfig = null; SessionCookieJar.accountsInfo = null; SessionCookieJar.selectedResult = null
        SessionCookieJar.busy = false; SessionCookieJar.panelHost = null
    }

    private fun idle(until: () -> Boolean = { true }) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> page(a: MainActivity, i: Int): T {
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.select()
        idle { a.supportFragmentManager.findFragmentByTag("f$i")?.view != null }
        return a.supportFragmentManager.findFragmentByTag("f$i") as T
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** A session as the login leaves it: the panel's dp_session cookie saved in di_session. */
    private fun saveSession() {
        val body = FormBody.Builder().add("username", "demo").add("password", "demo123").build()
        val resp = OkHttpClient().newCall(Request.Builder().url(StandIns.baseUrl + "/api/auth/login").post(body).build()).execute()
        val token = Regex("dp_session=([^;]*)").find(resp.header("Set-Cookie")!!)!!.groupValues[1]
        app.getSharedPreferences("di_session", 0).edit().putString("dp_session", token).putString("username", "demo").commit()
    }

    private fun proxyTabWithAccount(): Pair<MainActivity, ProxyFragment> {
        saveSession()
        val a = launch()
        val f = page<ProxyFragment>(a, 1)
        idle { SessionCookieJar.proxyConfig != null }
        return a to f
    }

    @Test
    fun startShowsThreeTabsAndTheSignatureMessageOnAkun() {
        val a = launch()
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Akun", "Proxy", "Panel"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, a.viewPager.currentItem)
        assertFalse(SessionCookieJar.enabled)
        val akun = a.supportFragmentManager.findFragmentByTag("f0") as LoginFragment
        assertTrue(texts(akun.requireView()).any { "tanda tangan tidak cocok" in it })
    }

    @Test
    fun savedSessionOpensProxy() {
        saveSession()
        val a = launch()
        assertEquals(1, a.viewPager.currentItem)
        assertEquals(1, a.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
    }

    @Test
    fun panelLoadsBaseUrlWithDeviceCookieAndSendsOtherLinksOutside() {
        val a = launch()
        val f = page<WebPanelFragment>(a, 2)
        val base = Secrets.INSTANCE.baseUrl
        assertEquals("$base/", shadowOf(f.webView).lastLoadedUrl)
        assertTrue(f.webView.settings.javaScriptEnabled)
        assertTrue(CookieManager.getInstance().getCookie(base).contains("dp_dev=" + SessionStore(a, 10).deviceId()))
        val client = shadowOf(f.webView).webViewClient
        shadowOf(app).clearNextStartedActivities()
        assertFalse(client.shouldOverrideUrlLoading(f.webView, request("$base/akun")))
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(client.shouldOverrideUrlLoading(f.webView, request("https://example.com/info")))
        val out = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://example.com/info", out.dataString)
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun grantedVpnPermissionStartsTheServiceWhichRefusesAndTheProxyTabShowsIt() {
        val (a, f) = proxyTabWithAccount()
        val c = SessionCookieJar.proxyConfig!!
        val intent = Intent(a, ProxyVpnService::class.java).setAction(ProxyVpnService.ACTION_CONNECT)
            .putExtra(ProxyVpnService.EXTRA_HOST, c.host).putExtra(ProxyVpnService.EXTRA_PORT, c.socks5RotatingPort)
            .putExtra(ProxyVpnService.EXTRA_USERNAME, c.login).putExtra(ProxyVpnService.EXTRA_PASSWORD, c.password)
            .putExtra(ProxyVpnService.EXTRA_COUNTRY, "id")
        a.action = LaunchVpnJob(f, a, intent, c.host, c.socks5RotatingPort, c.login + "__cr.id", c.password)
        a.vpnPermissionLauncher.launch(Intent("android.net.VpnService"))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle { f.statusTv.text.toString() == "Menghubungkan…" }
        assertEquals("Menghubungkan…", f.statusTv.text.toString())
        assertFalse(f.toggleBtn.isEnabled)
        assertNull(a.action)
        assertEquals(listOf(c.host, c.socks5RotatingPort, "pa_user__cr.id", "pa_pass", "socks5"), with(SessionCookieJar) {
            listOf(cachedHost, cachedPort, cachedUsername, cachedPassword, cachedProto)
        })
        // Two PollTask ticks before the service answers leave the start waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals("Menghubungkan…", f.statusTv.text.toString())
        assertFalse(f.toggleBtn.isEnabled)
        assertEquals(listOf("pa_user__cr.id", "pa_pass"), listOf(SessionCookieJar.cachedUsername, SessionCookieJar.cachedPassword))
        // Android delivers the started CONNECT to the service; the signature check refuses it.
        val started = shadowOf(app).nextStartedService
        assertEquals(ProxyVpnService.ACTION_CONNECT, started.action)
        val service = Robolectric.buildService(ProxyVpnService::class.java, started).create().startCommand(0, 1).get()
        idle { f.statusTv.text.toString() != "Menghubungkan…" }
        assertEquals("Tanda tangan aplikasi tidak cocok — VPN ditolak.", f.statusTv.text.toString())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(ProxyVpnService.isRunning)
    }

    @Test
    fun deniedVpnPermissionDropsTheStart() {
        val (a, f) = proxyTabWithAccount()
        a.action = LaunchVpnJob(f, a, Intent(a, ProxyVpnService::class.java), "127.0.0.1", 1, "u", "p")
        a.vpnPermissionLauncher.launch(Intent("android.net.VpnService"))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Izin VPN ditolak. Proxy tidak bisa diaktifkan.", ShadowToast.getTextOfLatestToast())
        assertNull(a.action)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun disconnectStopsTheService() {
        val stop = Intent(app, ProxyVpnService::class.java).setAction(ProxyVpnService.ACTION_DISCONNECT)
        val service = Robolectric.buildService(ProxyVpnService::class.java, stop).create().startCommand(0, 1).get()
        idle { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun connectionTestAddsOneLinePerCheckThroughTheProxyInUse() {
        val (_, f) = proxyTabWithAccount()
        f.requireView().findViewById<View>(R.id.modeRotating).performClick()
        fun run(): List<String> {
            val lines = mutableListOf<String>()
            var done = false
            f.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { runProxyTests(lines, f); done = true }
            idle { done }
            return lines
        }
        val lines = run()
        assertEquals(2, lines.size)
        assertTrue(lines[0], Regex("IP publik lewat proxy: 127\\.0\\.\\d+\\.\\d+").matches(lines[0]))
        assertTrue(lines[1], lines[1].startsWith("Info IP lewat proxy: 127.0."))
        // Fixed mode without a picked port: no credentials in use.
        f.requireView().findViewById<View>(R.id.modeFixed).performClick()
        assertEquals(listOf("Tidak ada kredensial proxy yang sedang dipakai."), run())
    }
}
