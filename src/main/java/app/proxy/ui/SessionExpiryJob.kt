package app.proxy.ui

import android.webkit.CookieManager
import id.norvoto.proxy.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs out locally once the session has ended and leaves a notice for the login screen.
class SessionExpiryJob(
  private val activity: MainActivity,
) {
  suspend fun run() {
    try {
      withContext(Dispatchers.IO, LogoutCall(null) as suspend CoroutineScope.() -> Any?)
      SessionCookieJar.pending = true
      CookieManager
        .getInstance()
        .apply {
          removeAllCookies(CookieFlushCallback(this))
          removeSessionCookies(null)
        }
      // The next refreshUi shows this once as an error, then clears it.
      SessionCookieJar.panelHost =
        "Sesi berakhir, silakan login lagi dengan kata sandi baru."
      activity.setCurrentPage(0)
      // The Akun tab may be showing already, so no onResume follows: render the form and the notice now.
      activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().firstOrNull { it.view != null }?.refreshUi()
    } finally {
      // Reset whether or not the steps above throw.
      SessionCookieJar.busy = false
    }
  }
}
