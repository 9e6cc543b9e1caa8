package app.proxy.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import id.norvoto.proxy.MainActivity
import id.norvoto.proxy.R
import okhttp3.Request
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import stubs.StandIns

/** Jobs 6–12: the Proxy tab after logging in as demo, against the panel, gateway and lookup stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ProxyTabTest {
  private lateinit var controller: ActivityController<MainActivity>
  private val activity get() = controller.get()
  private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("di_session", 0)
  private val proxy get() = activity.supportFragmentManager.fragments.filterIsInstance<ProxyFragment>().single()
  private val akun get() = activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()

  @Before
  fun loginAsDemo() {
    StandIns.reset()
    prefs.edit().clear().commit()
    resetStatics()
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    waitFor { activity.supportFragmentManager.fragments.any { it is LoginFragment && it.isResumed } }
    akun.usernameEt.setText("demo")
    akun.passwordEt.setText("demo123")
    tap(akun.loginBtn)
    waitFor { activity.viewPager.currentItem == 1 }
    waitFor { label() == "Akun aktif: Paket A (pa_user)" }
  }

  private fun resetStatics() {
    SessionCookieJar.proxyConfig = null
    SessionCookieJar.accountsInfo = null
    SessionCookieJar.currentAccount = null
    SessionCookieJar.selectedResult = null
    SessionCookieJar.lastIpInfo = null
    SessionCookieJar.isAdmin = false
    SessionCookieJar.busy = false
    SessionCookieJar.pending = false
  }

  private fun waitFor(cond: () -> Boolean) = waitFor(1000, cond)


  private fun label() = proxy.accountTv.text.toString()
  private fun status() = proxy.scanStatusTv.text.toString()

  private fun check(ports: String, ip: String = "") {
    proxy.ipEt.setText(ip)
    proxy.portsEt.setText(ports)
    tap(proxy.scanBtn)
  }

  private fun checkToEnd(ports: String, ip: String = "") {
    check(ports, ip)
    waitFor { !proxy.scanBusy && status().startsWith("Selesai") }
  }

  private fun panelMe(): JSONObject {
    val req = Request.Builder().url(StandIns.baseUrl + "/api/accounts/me").build()
    return IpInfoClient.httpClient.newCall(req).execute().use { JSONObject(it.body!!.string()) }
  }

  @Test
  fun accountsLoadIntoSpinnerAndLabel() {
    val spinner = proxy.accountSpinner
    assertEquals(listOf("Paket A (pa_user)", "Paket B (pb_user)"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
    assertEquals(0, spinner.selectedItemPosition)
    assertEquals("Paket A", SessionCookieJar.currentAccount!!.name)
    assertEquals(View.GONE, proxy.mustFillCard.visibility)
    assertTrue(proxy.scanBtn.isEnabled)
  }

  @Test
  fun switchingAccountChangesPanelCurrent() {
    proxy.accountSpinner.setSelection(1)
    waitFor { label() == "Akun aktif: Paket B (pb_user)" }
    assertEquals("Paket B", panelMe().getString("current"))
    assertEquals("pb_user", SessionCookieJar.proxyConfig!!.login)
  }

  @Test
  fun ownCredentialsSaveErrorAndDelete() {
    // A fresh start on the saved session: LoginJob's admin flag is unset, so the card shows.
    controller.pause().stop().destroy()
    resetStatics()
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    waitFor { proxy.isResumed && label() == "Akun aktif: Paket A (pa_user)" }
    val f = proxy
    assertEquals(View.VISIBLE, f.acctMgmtCard.visibility)
    tap(f.acctEditBtn)
    f.acctLoginEt.setText("own_user")
    f.acctPassEt.setText("salah")
    tap(f.acctSaveBtn)
    waitFor { f.acctSaveBtn.isEnabled }
    assertTrue(f.acctFormStatusTv.text.startsWith("Tes kredensial gagal"))

    f.acctPassEt.setText("own_pass")
    tap(f.acctSaveBtn)
    waitFor { label() == "Akun aktif: Kredensial sendiri (ow***er)" }
    assertTrue(f.acctFormStatusTv.text.matches(Regex("✓ Tersimpan — tes berhasil: IP 127\\.0\\.0\\.\\d+ · [A-Z].+")))
    assertEquals("own_user", SessionCookieJar.proxyConfig!!.login)
    assertFalse(f.accountSpinner.isEnabled)

    tap(f.acctDeleteBtn)
    waitFor { label() == "Akun aktif: Paket A (pa_user)" }
    assertFalse(panelMe().getBoolean("own_proxy_set"))
    assertEquals(View.GONE, f.acctDeleteBtn.visibility)
  }

  @Test
  fun checkOfFivePortsListsFiveActivePorts() {
    checkToEnd("5")
    val f = proxy
    assertEquals("Selesai: 5 aktif, 0 gagal dari 5 port. Ketuk satu port untuk memilihnya.", status())
    assertEquals((StandIns.stickyMin until StandIns.stickyMin + 5).toList(), f.okResults.map { it.port })
    assertEquals(5, f.okResults.map { it.ip }.distinct().size)
    assertEquals(7, f.okBox.childCount) // header, divider, 5 rows
    assertEquals("5 aktif · 0 gagal dari 5 port — ketuk satu port untuk memilihnya", f.scanSummaryTv.text.toString())
    assertEquals(View.VISIBLE, f.scanCard.visibility)
    assertEquals(View.GONE, f.scanProgress.visibility)
  }

  @Test
  fun refusedPortsAreListedUnderFailures() {
    checkToEnd("10")
    val f = proxy
    assertEquals("Selesai: 8 aktif, 2 gagal dari 10 port. Ketuk satu port untuk memilihnya.", status())
    assertEquals(StandIns.refusedPorts, f.failResults.map { it.first })
    assertEquals(3, f.failBox.childCount)
    assertEquals("Port gagal (2)", (f.failBox.getChildAt(0) as TextView).text.toString())
  }

  @Test
  fun malformedIpAndPortCountAreRefused() {
    check("5", "127.0.0")
    assertEquals("Format IP tidak valid. Kosongkan atau isi IPv4 yang benar.", status())
    check("51")
    assertEquals("Jumlah port harus 1–50.", status())
    assertFalse(proxy.scanBusy)
    assertTrue(proxy.okResults.isEmpty())
  }

  @Test
  fun ipLookupBecomesCountryTargeting() {
    val seen = ArrayList<String>()
    proxy.scanStatusTv.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
      override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
      override fun afterTextChanged(s: Editable?) { seen += s.toString() }
    })
    checkToEnd("3", "127.0.2.10") // an exit address the lookup places in Singapore
    assertTrue(seen.contains("IP 127.0.2.10 — Singapore · DigitalOcean, LLC"))
    assertTrue(seen.contains("Targeting cocok: Singapore (SG) — mengetes port…"))
    val results = proxy.okResults
    assertEquals(3, results.size)
    assertTrue(results.all { it.country == "Singapore" && it.url.startsWith("socks5://pa_user__cr.sg:pa_pass@") })
  }

  @Test
  fun unknownIpAndInterruptedCheckEndTheCheck() {
    check("5", "127.0.9.10") // no country in the lookup's table
    waitFor { !proxy.scanBusy }
    assertEquals("Info IP 127.0.9.10 tidak ditemukan.", status())
    assertTrue(proxy.scanBtn.isEnabled)

    proxy.portsEt.setText("50")
    proxy.ipEt.setText("")
    // Clicked without idling: the check stops at its first lookup, so the cancel lands mid-check
    // (an idle here can run a fast check to its end first).
    proxy.scanBtn.performClick()
    proxy.scanJob!!.cancel()
    waitFor { status() == "Scan terputus — coba lagi." }
    assertFalse(proxy.scanBusy)
    assertTrue(proxy.scanBtn.isEnabled)
    assertEquals(View.GONE, proxy.scanProgress.visibility)
  }

  @Test
  fun tappingRowPicksPortAndEditingIpClearsIt() {
    checkToEnd("5")
    val f = proxy
    tap(f.okBox.getChildAt(3)) // second port
    assertEquals(f.okResults[1], SessionCookieJar.selectedResult)
    val cell = (f.okBox.getChildAt(3) as ViewGroup).getChildAt(0) as ViewGroup
    assertTrue(cell.getChildAt(0) is ImageView)
    assertEquals("5 aktif · 0 gagal dari 5 port", f.scanSummaryTv.text.toString())
    f.ipEt.setText("127.0.0.1")
    assertNull(SessionCookieJar.selectedResult)
  }

  @Test
  fun rotatingModeShowsCountryField() {
    val f = proxy
    assertEquals(View.GONE, f.countryEt.visibility)
    tap(f.modeGroup.findViewById(R.id.modeRotating))
    assertEquals(View.VISIBLE, f.countryEt.visibility)
    assertEquals(View.VISIBLE, f.countryHintTv.visibility)
    tap(f.modeGroup.findViewById(R.id.modeFixed))
    assertEquals(View.GONE, f.countryEt.visibility)
  }

  @Test
  fun toggleStaysDisabledBehindSignatureCheck() {
    checkToEnd("2")
    tap(proxy.okBox.getChildAt(2))
    assertFalse(SessionCookieJar.enabled)
    assertFalse(proxy.toggleBtn.isEnabled)
    tap(proxy.modeGroup.findViewById(R.id.modeRotating))
    assertFalse(proxy.toggleBtn.isEnabled)
  }

  @Test
  fun ipCardRefreshShowsDirectLookup() {
    val f = proxy
    tap(f.ipCheckRefreshBtn)
    waitFor { f.ipCheckBox.childCount == 6 }
    assertEquals("127.0.0.1", (f.ipCheckBox.getChildAt(0) as TextView).text.toString())
    val rows = (1..5).map { f.ipCheckBox.getChildAt(it) as ViewGroup }
      .map { (it.getChildAt(0) as TextView).text.toString() to (it.getChildAt(1) as TextView).text.toString() }
    assertEquals(listOf("Negara", "Kota", "ISP", "ASN", "Zona waktu"), rows.map { it.first })
    assertEquals("Indonesia (ID)", rows[0].second)
    assertEquals("Asia/Jakarta", rows[4].second)
    assertEquals("IP tanpa proxy", f.ipCheckLabelTv.text.toString())
  }
}
