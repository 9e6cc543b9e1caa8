package app.proxy.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the proxy accounts and the proxy config from the panel into SessionCookieJar, picks the
 * current account and refreshes the Proxy tab. Clears accountsRequested when it ends.
 */
class ConnectTask {
    suspend fun execute(fragment: ProxyFragment) {
        try {
            val accounts = withContext(Dispatchers.IO, AccountsFetcher(null) as suspend CoroutineScope.() -> AccountsInfo?)
            val config = withContext(Dispatchers.IO, ProxyConfigFetcher(null) as suspend CoroutineScope.() -> ProxyConfig?)
            SessionCookieJar.accountsInfo = accounts
            SessionCookieJar.proxyConfig = config
            SessionCookieJar.currentAccount = accounts?.accounts?.filterIsInstance<MyAccount>()?.firstOrNull { it.name == accounts.currentName }
            if (!fragment.isAttachedAndAlive()) return
            fragment.populateAccountSpinner()
            fragment.updateAccountLabel()
            fragment.updateMustFillCard()
            fragment.updateAccountCard()
            fragment.refreshScanControls()
        } finally {
            fragment.accountsRequested = false
        }
    }
}
