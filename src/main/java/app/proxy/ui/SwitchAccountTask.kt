package app.proxy.ui

import id.norvoto.proxy.Secrets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

/** Makes [account] the panel's current account, then reloads accounts and config. */
class SwitchAccountTask(val account: MyAccount, val fragment: ProxyFragment) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            val req = Request.Builder()
                .url(Secrets.INSTANCE.baseUrl + "/api/accounts/me/current")
                .post(FormBody.Builder().add("name", account.name).build())
                .build()
            // The reload below shows what the panel really holds, so a failure needs no message.
            try { IpInfoClient.httpClient.newCall(req).execute().close() } catch (_: Exception) {}
        }
        fragment.accountsRequested = true
        ConnectTask().execute(fragment)
    }
}
