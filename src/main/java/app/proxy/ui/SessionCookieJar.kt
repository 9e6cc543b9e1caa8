package app.proxy.ui

import id.norvoto.proxy.Secrets
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Keeps the panel's `dp_session` cookie in the session store's prefs, so the login survives a
 * restart; the companion holds the state the screens share.
 */
class SessionCookieJar : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            if (cookie.name != "dp_session") continue
            val edit = IpInfoClient.store.prefs.edit()
            // The panel ends a session with an empty value and Max-Age=0.
            if (cookie.value.isEmpty() || cookie.expiresAt <= System.currentTimeMillis()) {
                edit.remove("dp_session")
            } else {
                edit.putString("dp_session", cookie.value)
            }
            edit.apply()
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        if (url.host != Secrets.INSTANCE.baseUrl.toHttpUrlOrNull()?.host) return emptyList()
        val value = IpInfoClient.store.sessionCookie() ?: return emptyList()
        return listOf(Cookie.Builder().name("dp_session").value(value).domain(url.host).path("/").build())
    }

    companion object {
        @JvmField @Volatile var enabled: Boolean = false
        @JvmField @Volatile var panelHost: String? = null
        @JvmField @Volatile var proxyConfig: ProxyConfig? = null
        @JvmField @Volatile var accountsInfo: AccountsInfo? = null
        @JvmField @Volatile var currentAccount: MyAccount? = null
        @JvmField @Volatile var selectedResult: ScanResult? = null
        @JvmField @Volatile var lastIpInfo: IpInfo? = null
        @JvmField @Volatile var isAdmin: Boolean = false
        @JvmField @Volatile var busy: Boolean = false
        @JvmField @Volatile var pending: Boolean = false
        @JvmField @Volatile var lastTime: Long = 0L
        @JvmField @Volatile var cachedHost: String = ""
        @JvmField @Volatile var cachedPort: Int = 0
        @JvmField @Volatile var cachedUsername: String = ""
        @JvmField @Volatile var cachedPassword: String = ""
        @JvmField @Volatile var cachedProto: String = ""
        @JvmField @Volatile var failCount: Int = 0
    }
}
