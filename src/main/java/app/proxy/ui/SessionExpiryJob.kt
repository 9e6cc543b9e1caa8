package app.proxy.ui

import android.webkit.CookieManager
import id.norvoto.proxy.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs out locally once the session has ended and leaves a notice for the login screen.
class SessionExpiryJob(
  private val activity: MainActivity,
) {
  suspend fun run() {
    try {
      withContext(Dispatchers.IO) {
        LogoutCall()
      }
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
    } finally {
      // Reset whether or not the steps above throw.
      SessionCookieJar.busy = false
    }
  }
}
