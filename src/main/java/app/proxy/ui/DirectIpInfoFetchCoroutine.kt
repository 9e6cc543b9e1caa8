package app.proxy.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs IpInfoFetcher (the direct lookup) on the IO dispatcher so the main thread stays free.
 */
internal suspend fun fetchDirectIpInfo(): IpInfo? =
    withContext(Dispatchers.IO, IpInfoFetcher(null) as suspend CoroutineScope.() -> IpInfo?)
