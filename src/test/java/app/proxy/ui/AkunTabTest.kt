package app.proxy.ui

import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import id.norvoto.proxy.MainActivity
import id.norvoto.proxy.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIns

/** Jobs 2–5: the Akun tab against the panel stand-in, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AkunTabTest {
  private lateinit var activity: MainActivity
  private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("di_session", 0)
  private val akun get() = activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()

  @Before
  fun launch() {
    StandIns.reset()
    prefs.edit().clear().commit()
    SessionCookieJar.panelHost = null
    SessionCookieJar.proxyConfig = null
    SessionCookieJar.accountsInfo = null
    SessionCookieJar.isAdmin = false
    SessionCookieJar.busy = false
    SessionCookieJar.pending = false
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { activity.supportFragmentManager.fragments.any { it is LoginFragment && it.isResumed } }
  }

  private fun waitFor(cond: () -> Boolean) = waitFor(400, cond)

  private fun type(et: EditText, s: String) = et.setText(s)


  private fun status() = akun.statusTv.text.toString()

  private fun login(user: String, pass: String) {
    type(akun.usernameEt, user)
    type(akun.passwordEt, pass)
    tap(akun.loginBtn)
  }

  private fun loginAndBackToAkun(user: String, pass: String) {
    login(user, pass)
    waitFor { activity.viewPager.currentItem == 1 }
    activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
    waitFor { activity.viewPager.currentItem == 0 && akun.isResumed }
  }

  private fun changePassword(current: String, new: String, confirm: String) {
    if (akun.changePwBox.visibility != View.VISIBLE) tap(akun.changePwToggle)
    type(akun.pwCurrentEt, current)
    type(akun.pwNewEt, new)
    type(akun.pwConfirmEt, confirm)
    tap(akun.changePwBtn)
  }

  private fun assertLoggedOutWithNotice() {
    val notice = "Sesi berakhir, silakan login lagi dengan kata sandi baru."
    waitFor { akun.loginForm.visibility == View.VISIBLE && status() == notice }
    assertEquals(0, activity.viewPager.currentItem)
    assertEquals(View.GONE, akun.loggedInBox.visibility)
    assertNull(prefs.getString("dp_session", null))
    assertNull(prefs.getString("username", null))
  }

  @Test
  fun emptyFieldsAskForBoth() {
    type(akun.usernameEt, "demo")
    tap(akun.loginBtn)
    assertEquals("Isi username dan password.", status())
    assertTrue(akun.loginBtn.isEnabled)
  }

  @Test
  fun wrongPasswordShowsPanelError() {
    login("demo", "salah")
    waitFor { status() == "Username atau kata sandi salah." }
    assertTrue(akun.loginBtn.isEnabled)
    assertNull(prefs.getString("dp_session", null))
  }

  @Test
  fun loginShowsDetailsAndOpensProxy() {
    login("demo", "demo123")
    waitFor { activity.viewPager.currentItem == 1 }
    val f = akun
    assertEquals(View.VISIBLE, f.loggedInBox.visibility)
    assertEquals(View.GONE, f.loginForm.visibility)
    assertEquals("Login sebagai demo", f.stateTv.text.toString())
    assertEquals("demo", f.deviceInfoAccountTv.text.toString())
    assertTrue(f.deviceInfoDeviceTv.text.toString().endsWith(Build.MODEL))
    assertEquals("Android ${Build.VERSION.RELEASE} (API 35)", f.deviceInfoAndroidTv.text.toString())
    assertEquals("1.0 (1)", f.deviceInfoAppTv.text.toString())
    val id = prefs.getString("device_id", null)!!
    assertEquals(id.take(8) + "…" + id.takeLast(4), f.deviceInfoIdTv.text.toString())
    // demo is an admin: LoginJob sets isAdmin from is_admin, refreshUi picks the role string by it.
    assertEquals(activity.getString(R.string.role_reseller), f.deviceInfoRoleTv.text.toString())
    assertEquals("demo", SessionCookieJar.proxyConfig!!.user)
    assertTrue(prefs.getString("dp_session", null)!!.isNotEmpty())
  }

  @Test
  fun logoutShowsFormAgain() {
    loginAndBackToAkun("demo", "demo123")
    tap(akun.logoutBtn)
    waitFor { status() == "Sudah logout." }
    assertEquals(View.VISIBLE, akun.loginForm.visibility)
    assertEquals(View.GONE, akun.loggedInBox.visibility)
    assertNull(prefs.getString("dp_session", null))
    assertNull(prefs.getString("username", null))
  }

  @Test
  fun changePasswordChecksInOrder() {
    loginAndBackToAkun("demo", "demo123")
    changePassword("demo123", "", "abd")
    assertEquals("Semua kolom wajib diisi.", akun.changePwStatusTv.text.toString())
    changePassword("demo123", "abc", "abd")
    assertEquals("Konfirmasi kata sandi baru tidak sama.", akun.changePwStatusTv.text.toString())
    changePassword("demo123", "abc", "abc")
    assertEquals("Kata sandi baru minimal 4 karakter.", akun.changePwStatusTv.text.toString())
    assertTrue(akun.changePwBtn.isEnabled)
  }

  @Test
  fun changePasswordShowsPanelErrorThenSuccess() {
    loginAndBackToAkun("demo", "demo123")
    changePassword("salah", "rahasia1", "rahasia1")
    waitFor { akun.changePwStatusTv.text.toString() == "Kata sandi saat ini salah." }
    waitFor { akun.changePwBtn.isEnabled }
    changePassword("demo123", "rahasia1", "rahasia1")
    waitFor { akun.changePwStatusTv.text.startsWith("Kata sandi berhasil diganti.") }
    assertEquals("", akun.pwNewEt.text.toString())
    assertEquals(View.VISIBLE, akun.loggedInBox.visibility)
    assertTrue(prefs.getString("dp_session", null) != null)
  }

  @Test
  fun passwordChangeThatEndsSessionLogsOut() {
    loginAndBackToAkun("budi", "budi123")
    changePassword("budi123", "budi1234", "budi1234")
    assertLoggedOutWithNotice()
    assertTrue(!SessionCookieJar.busy)
  }

  @Test
  fun unknownSessionOnResumeLogsOut() {
    login("demo", "demo123")
    waitFor { activity.viewPager.currentItem == 1 }
    StandIns.reset() // the panel drops every session: /api/accounts/me answers 401
    activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
    assertLoggedOutWithNotice()
  }

  @Test
  fun otherStatusOnResumeChangesNothing() {
    login("demo", "demo123")
    waitFor { activity.viewPager.currentItem == 1 }
    // Under another path prefix the panel answers /x/api/accounts/me with 404 (session still valid).
    System.setProperty("norvoto.baseUrl", StandIns.baseUrl + "/x")
    try {
      activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
      waitFor { akun.isResumed }
      repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    } finally {
      StandIns.start()
    }
    assertEquals(View.VISIBLE, akun.loggedInBox.visibility)
    assertEquals("demo", prefs.getString("username", null))
    assertTrue(prefs.getString("dp_session", null) != null)
    assertTrue(!SessionCookieJar.busy)
  }
}
