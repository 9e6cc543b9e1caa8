package app.proxy.ui

import id.norvoto.proxy.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs in and, on success, loads the account profile.
class LoginJob(
  private val username: String,
  private val password: String,
  private val fragment: LoginFragment,
) {
  /**
   * Each network step runs on Dispatchers.IO; the UI updates between them run in the caller's
   * context.
   */
  suspend fun run() {
    when (
      val result =
        withContext(Dispatchers.IO, LoginCall(username, password, null) as suspend CoroutineScope.() -> Any?)
    ) {
      is LoginSuccess -> {
        // An empty message hides the status line.
        fragment.showStatus(false, "")
        fragment.passwordEt.text.clear()
        val profile =
          withContext(Dispatchers.IO, ProxyConfigFetcher(null) as suspend CoroutineScope.() -> ProxyConfig?)
        SessionCookieJar.proxyConfig = profile
        // Set before refreshUi, which reads isAdmin for the role line. A null profile gives
        // false.
        SessionCookieJar.isAdmin = profile != null && profile.isAdmin
        fragment.refreshUi()
        val activity = fragment.activity as? MainActivity
        activity?.setCurrentPage(1)
      }
      is LoginFailure -> {
        fragment.showStatus(true, result.message)
        // Re-enabled here so the user can retry.
        fragment.loginBtn.isEnabled = true
      }
    }
  }
}
