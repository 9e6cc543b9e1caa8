package app.proxy.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs awaitProxyState on the IO dispatcher so the main thread stays free.
 */
internal suspend fun waitForProxyState(): IpInfo? =
    withContext(Dispatchers.IO) {
        awaitProxyState()
    }
