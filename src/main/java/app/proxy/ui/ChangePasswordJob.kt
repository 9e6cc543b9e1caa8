/*
 * Runs a ChangePasswordRequest on the IO dispatcher and applies its result to the change-password
 * views of a LoginFragment. PasswordChanged clears the three fields and shows a confirmation in
 * cPrimary. Failure shows the returned message in cError. SessionEnded only asks the hosting
 * MainActivity to disconnect the VPN. In each case the button is re-enabled afterwards if the
 * fragment is still added.
 */
package app.proxy.ui

import androidx.core.content.ContextCompat
import id.norvoto.proxy.MainActivity
import id.norvoto.proxy.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Submits a password change and reports the outcome.
class ChangePasswordJob(
  private val currentPassword: String,
  private val newPassword: String,
  private val confirmPassword: String,
  private val fragment: LoginFragment,
) {
  suspend fun run() {
    // withContext returns to the caller's context, so every view write below runs there; run()
    // must therefore be called from the main thread.
    val resp =
      withContext(Dispatchers.IO, ChangePasswordRequest(currentPassword, newPassword, confirmPassword, null) as suspend CoroutineScope.() -> ChangePasswordResult)
    when (resp) {
      is PasswordChanged -> {
        // Clear the password fields.
        fragment.pwCurrentEt.text.clear()
        fragment.pwNewEt.text.clear()
        fragment.pwConfirmEt.text.clear()
        fragment.changePwStatusTv.setTextColor(
          ContextCompat.getColor(fragment.requireContext(), R.color.cPrimary),
        )
        fragment.changePwStatusTv.text =
          "Kata sandi berhasil diganti. Login web dan APK " +
          "sekarang memakai kata sandi baru."
      }
      is Failure -> {
        fragment.changePwStatusTv.setTextColor(
          ContextCompat.getColor(fragment.requireContext(), R.color.cError),
        )
        fragment.changePwStatusTv.text = resp.message
      }
      is SessionEnded -> {
        val activity = fragment.activity as? MainActivity
        activity?.disconnectVpn()
      }
    }
    if (fragment.isAdded) {
      fragment.changePwBtn.isEnabled = true
    }
  }
}
