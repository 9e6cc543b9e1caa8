/*
 * Drives the account tab. onViewReady creates the SessionStore, binds every view and attaches
 * focus and click listeners. refreshUi then renders either the login form or the logged-in
 * identity readout, depending on the stored cookie and username. The job classes in this package
 * read this fragment's views and changePwExpanded and call refreshUi and showStatus, so those
 * members are state shared with them. A notice left in SessionCookieJar.panelHost is shown through
 * showStatus on the next refresh.
 */
package app.proxy.ui

import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.proxy.data.SessionStore
import base.BaseFragment
import id.norvoto.proxy.R
import java.util.Locale
import kotlinx.coroutines.launch

class LoginFragment : BaseFragment(R.layout.fragment_main) {
  lateinit var store: SessionStore

  // Account-tab views, populated in onViewReady via findViewById.
  lateinit var accountContainer: LinearLayout
  lateinit var authCard: LinearLayout
  lateinit var loginForm: LinearLayout
  lateinit var loggedInBox: LinearLayout
  lateinit var usernameEt: EditText
  lateinit var passwordEt: EditText
  lateinit var stateTv: TextView
  lateinit var statusTv: TextView
  lateinit var loginBtn: Button
  lateinit var logoutBtn: Button
  lateinit var changePwToggle: LinearLayout
  lateinit var pwChevron: ImageView

  lateinit var changePwBox: LinearLayout
  lateinit var pwCurrentEt: EditText
  lateinit var pwNewEt: EditText
  lateinit var pwConfirmEt: EditText
  lateinit var changePwBtn: Button
  lateinit var changePwStatusTv: TextView
  lateinit var deviceInfoAccountTv: TextView
  lateinit var deviceInfoDeviceTv: TextView
  lateinit var deviceInfoAndroidTv: TextView
  lateinit var deviceInfoAppTv: TextView
  lateinit var deviceInfoIdTv: TextView
  lateinit var deviceInfoRoleTv: TextView

  /**
   * Whether the change-password drawer is open. refreshUi reads it for changePwBox visibility and
   * chevron rotation; the logged-out branch and LogoutJob reset it to false.
   */
  @JvmField var changePwExpanded: Boolean = false

  /**
   * Re-renders on every resume so the tab matches the current store state. With a cookie present
   * it also launches checkServiceDead in the view lifecycle scope, which cancels it when the view
   * is destroyed.
   */
  override fun onResume() {
    super.onResume()
    // store is only assigned in onViewReady, so a resume before that skips the refresh instead of
    // throwing on an uninitialized lateinit.
    if (this::store.isInitialized) {
      refreshUi()
      if (store.sessionCookie() !=
        null
      ) {
        viewLifecycleOwner.lifecycleScope.launch {
          checkServiceDead(
            this@LoginFragment,
          )
        }
      }
    }
  }

  override fun onViewReady(view: View) {
    store =
      SessionStore(
        requireContext(),
        10,
      )
    accountContainer = view.findViewById(R.id.accountContainer)
    authCard = view.findViewById(R.id.authCard)
    loginForm = view.findViewById(R.id.loginForm)
    loggedInBox = view.findViewById(R.id.loggedInBox)
    usernameEt = view.findViewById(R.id.usernameEt)
    passwordEt = view.findViewById(R.id.passwordEt)
    stateTv = view.findViewById(R.id.stateTv)
    statusTv = view.findViewById(R.id.statusTv)
    loginBtn = view.findViewById(R.id.loginBtn)
    logoutBtn = view.findViewById(R.id.logoutBtn)
    changePwToggle = view.findViewById(R.id.changePwToggle)
    pwChevron = view.findViewById(R.id.pwChevron)
    changePwBox = view.findViewById(R.id.changePwBox)
    pwCurrentEt = view.findViewById(R.id.pwCurrentEt)
    pwNewEt = view.findViewById(R.id.pwNewEt)
    pwConfirmEt = view.findViewById(R.id.pwConfirmEt)
    changePwBtn = view.findViewById(R.id.changePwBtn)
    changePwStatusTv = view.findViewById(R.id.changePwStatusTv)
    // Identity readout: account, device, Android build, app build.
    deviceInfoAccountTv = view.findViewById(R.id.deviceInfoAccountTv)
    deviceInfoDeviceTv = view.findViewById(R.id.deviceInfoDeviceTv)
    deviceInfoAndroidTv = view.findViewById(R.id.deviceInfoAndroidTv)
    deviceInfoAppTv = view.findViewById(R.id.deviceInfoAppTv)
    deviceInfoIdTv = view.findViewById(R.id.deviceInfoIdTv)
    deviceInfoRoleTv = view.findViewById(R.id.deviceInfoRoleTv)

    // Each input reports its focus to its wrapper view.
    usernameEt.onFocusChangeListener =
      FocusBackgroundListener(
        view.findViewById(R.id.usernameField),
        0,
      )
    passwordEt.onFocusChangeListener =
      FocusBackgroundListener(
        view.findViewById(R.id.passwordField),
        0,
      )
    pwCurrentEt.onFocusChangeListener =
      FocusBackgroundListener(
        view.findViewById(R.id.pwCurrentField),
        0,
      )
    pwNewEt.onFocusChangeListener =
      FocusBackgroundListener(
        view.findViewById(R.id.pwNewField),
        0,
      )
    pwConfirmEt.onFocusChangeListener =
      FocusBackgroundListener(
        view.findViewById(R.id.pwConfirmField),
        0,
      )

    // All four controls share AccountClickListener and are told apart only by the index passed
    // with this fragment.
    changePwToggle.setOnClickListener(AccountClickListener(this, 0))
    loginBtn.setOnClickListener(AccountClickListener(this, 1))
    logoutBtn.setOnClickListener(AccountClickListener(this, 2))
    changePwBtn.setOnClickListener(AccountClickListener(this, 3))
  }

  // Renders the logged-in details or the login form.
  fun refreshUi() {
    // Read the pending notice up front so it shows on this refresh whichever
    // branch renders.
    val pendingMsg = SessionCookieJar.panelHost
    val username = store.prefs.getString("username", null)
    // Both a session cookie and a stored username are required; a cookie with no saved username
    // still renders the login form.
    val isLoggedIn = store.sessionCookie() != null && username != null
    if (isLoggedIn) {
      stateTv.text =
        "Login sebagai " +
        username
      loginForm.visibility =
        View.GONE
      loggedInBox.visibility =
        View.VISIBLE
      // LoginJob re-enables the button itself only on LoginFailure; after a success, this line is
      // what re-enables it.
      loginBtn.isEnabled = true
      // Identity readout: what is this device, running what.
      deviceInfoAccountTv.text = username
      val mfr =
        Build
          .MANUFACTURER
          .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
      // Only the first character is title-cased: for example, MANUFACTURER "acme" and MODEL "X1"
      // give "Acme X1". trim drops the trailing space when MODEL is empty.
      deviceInfoDeviceTv.text = "$mfr ${Build.MODEL}".trim()
      deviceInfoAndroidTv.text =
        "Android " +
          Build.VERSION.RELEASE +
          " (API " +
          Build.VERSION.SDK_INT +
          ")"
      // Fall back to a dash when the package info can't be read.
      var appVer = "—"
      try {
        val ctx = requireContext()
        // getPackageInfo throws if the package can't be found; any exception leaves appVer as the
        // dash.
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        appVer =
          "${pi.versionName} (${pi.versionCode})"
      } catch (e: Exception) {
      }
      deviceInfoAppTv.text = appVer
      // Short device id: first 8 and last 4 characters.
      val devId = store.deviceId()
      // For example, a 20-character id shows its first 8 characters, an ellipsis and its last 4.
      // An id of 12 characters or fewer shows only the ellipsis.
      deviceInfoIdTv.text =
        if (devId.length > 12) {
          devId.take(
            8,
          ) + "…" +
            devId.takeLast(4)
        } else {
          "…"
        }
      // The role follows the isAdmin flag that LoginJob sets.
      deviceInfoRoleTv.text =
        getString(
          if (SessionCookieJar.isAdmin) R.string.role_reseller else R.string.role_admin,
        )
      // Change-password drawer is shown only while expanded.
      changePwBox.visibility =
        if (changePwExpanded) View.VISIBLE else View.GONE
      // Chevron spin — point-down (0°) collapsed, point-up (180°)
      // expanded.
      pwChevron.rotation = if (changePwExpanded) 180f else 0f
    } else {
      stateTv.text = ""
      // Reset the drawer state when the user logs out so the next
      // login doesn't inherit a stale expanded form.
      changePwExpanded = false
      pwChevron.rotation = 0f
      loginForm.visibility = View.VISIBLE
      loggedInBox.visibility = View.GONE
      loginBtn.isEnabled = true
      changePwBox.visibility = View.GONE
    }
    // Show the pending notice once, then clear it.
    if (pendingMsg != null) {
      // Always uses the error style and runs after either branch, so the notice lands on whichever
      // layout is now visible.
      showStatus(true, pendingMsg)
      SessionCookieJar.panelHost = null
    }
  }

  /**
   * An empty message hides statusTv, which is how LoginJob clears an earlier error. Otherwise
   * isError picks bg_row with cAlert, or no background with cMuted.
   */
  fun showStatus(isError: Boolean, message: String) {
    if (message.isEmpty()) {
      statusTv.visibility = View.GONE
      return
    }
    statusTv.visibility = View.VISIBLE
    statusTv.text = message
    if (isError) {
      statusTv.setBackgroundResource(
        R.drawable.bg_row,
      )
      statusTv.setTextColor(
        ContextCompat.getColor(requireContext(), R.color.cAlert),
      )
    } else {
      // The background is cleared explicitly because the same TextView may still carry bg_row from
      // an earlier error.
      statusTv.background =
        null
      statusTv.setTextColor(
        ContextCompat.getColor(requireContext(), R.color.cMuted),
      )
    }
  }
}
