/*
 * Calls LogoutCall on the IO dispatcher, then clears the WebView cookies, closes the
 * change-password drawer and re-renders the fragment, ending with a neutral status line.
 */
package app.proxy.ui

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs out and clears the WebView's cookies.
class LogoutJob(
  private val fragment: LoginFragment,
) {
  suspend fun run() {
    // The call's result is discarded; local cleanup follows whatever it returns.
    withContext(Dispatchers.IO, LogoutCall(null) as suspend CoroutineScope.() -> Any?)
    SessionCookieJar.pending = true
    // Also drop the WebView's cookies.
    CookieManager
      .getInstance()
      .apply {
        removeAllCookies(CookieFlushCallback(this))
        removeSessionCookies(null)
      }
    fragment.changePwExpanded = false
    fragment.refreshUi()
    fragment.showStatus(false, "Sudah logout.")
  }
}
