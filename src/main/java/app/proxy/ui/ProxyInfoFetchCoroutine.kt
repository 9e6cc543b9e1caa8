/*
 * Looks up IP details through the given proxy credentials on the IO dispatcher, returning null on
 * failure.
 */
package app.proxy.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchProxyInfo(config: ProxyCreds): IpInfo? =
    withContext(Dispatchers.IO) {
        IpInfoClient.fetchIpInfo(
            config.hostIp, config.port, config.user, config.pass
        )
    }
