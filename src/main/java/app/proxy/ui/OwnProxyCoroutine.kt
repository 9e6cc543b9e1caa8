package app.proxy.ui

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import id.norvoto.proxy.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the own proxy credentials to the panel, which tests them before storing. Shows the test IP
 * and country, or the panel's error, in the form; a stored set reloads the accounts.
 */
internal suspend fun ProxyFragment.saveOwnProxy(login: String, password: String, proto: String) {
    val result = withContext(Dispatchers.IO, SaveOwnRequest(login, password, proto, null) as suspend CoroutineScope.() -> SaveOwnResult)
    if (!isAttachedAndAlive()) return
    acctSaveBtn.isEnabled = true
    if (result.ok) {
        acctFormStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.cPrimary))
        acctFormStatusTv.text = "✓ Tersimpan — tes berhasil: IP ${result.testIp ?: "—"} · ${result.testCountry ?: "—"}"
        accountsRequested = true
        ConnectTask().execute(this)
    } else {
        acctFormStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.cError))
        acctFormStatusTv.text = result.error ?: "Gagal menyimpan kredensial."
    }
}

/** Drops the own proxy credentials at the panel (back to the shared account) and reloads. */
internal suspend fun ProxyFragment.deleteOwnProxy() {
    acctDeleteBtn.isEnabled = false
    val (ok, error) = withContext(Dispatchers.IO, AccountDeleteRequest(null) as suspend CoroutineScope.() -> Pair<Boolean, String?>)
    if (!isAttachedAndAlive()) return
    acctDeleteBtn.isEnabled = true
    if (ok) {
        acctForm.visibility = View.GONE
        acctFormVisible = false
        Toast.makeText(requireContext(), "Kredensial sendiri dihapus.", Toast.LENGTH_SHORT).show()
        accountsRequested = true
        ConnectTask().execute(this)
    } else {
        Toast.makeText(requireContext(), error ?: "Gagal menghapus kredensial.", Toast.LENGTH_LONG).show()
    }
}
