/*
 * Chooses the proxy endpoint and credentials for the fragment and returns them as ProxyCreds, or
 * null when the needed data is missing. While the VPN service runs, it reuses the host, port and
 * login cached in SessionCookieJar's static fields. Otherwise it builds them from the stored
 * ProxyConfig, either for country routing or from the selected scan result. Its inputs are fixed
 * at construction, and create copies them into each new instance.
 */
package app.proxy.ui;

import id.norvoto.proxy.ProxyVpnService;

import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import util.HostResolver;

public final class ProxyConfigResolver extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final ProxyFragment this$0;
    public final boolean useCountryRouting;
    public final String country;

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((ProxyConfigResolver) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new ProxyConfigResolver(this.this$0, this.useCountryRouting, this.country, completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ProxyCreds proxyCreds;
        HostResolver.throwOnFailure($result);
        if (ProxyVpnService.Companion.isRunning()) {
            String agent = SessionCookieJar.cachedHost;
            // An empty cached host or a zero cached port gives null.
            if (agent.length() == 0) {
                return null;
            }
            int agent2 = SessionCookieJar.cachedPort;
            if (agent2 == 0) {
                return null;
            }
            String str = SessionCookieJar.cachedHost;
            String str2 = SessionCookieJar.cachedUsername;
            String str3 = SessionCookieJar.cachedPassword;
            proxyCreds = new ProxyCreds(str, agent2, str2, str3);
        } else {
            ProxyConfig config = SessionCookieJar.proxyConfig;
            if (config == null) {
                return null;
            }
            String configLogin = config.login;
            // Login and password must both be non-empty, and this check guards both branches
            // below, including the scan-result one.
            if (configLogin.length() == 0 || config.password.length() == 0) {
                return null;
            }
            if (this.useCountryRouting) {
                String configHost = HostResolver.normalizeHost(config.host);
                String country = this.country;
                // Trimming and lower-casing with Locale.ROOT keeps the suffix independent of the
                // device locale. Login abc with country " DE " gives abc__cr.de, while a blank
                // country leaves the login unchanged.
                String countryLower = StringsKt.trim((CharSequence) country).toString().toLowerCase(Locale.ROOT);
                String username = configLogin;
                if (countryLower.length() != 0) {
                    username = configLogin + "__cr." + countryLower;
                }
                // Country routing uses the SOCKS5 rotating port from the config.
                int port = config.socks5RotatingPort;
                proxyCreds = new ProxyCreds(configHost, port, username, config.password);
            } else {
                ScanResult scanResult = SessionCookieJar.selectedResult;
                if (scanResult == null) {
                    return null;
                }
                // A selected result whose URL does not parse gives null. Otherwise the parsed
                // host, port, username and password are used, with the host normalized like the
                // config host.
                ScannedProxy scanResult2 = HostResolver.parseUrl(scanResult.url);
                if (scanResult2 == null) {
                    return null;
                }
                proxyCreds = new ProxyCreds(HostResolver.normalizeHost(scanResult2.host), scanResult2.port, scanResult2.username, scanResult2.password);
            }
        }
        return proxyCreds;
    }

    public ProxyConfigResolver(ProxyFragment proxyFragment, boolean useCountryRouting, String country, Continuation continuation) {
        super(2, continuation);
        this.this$0 = proxyFragment;
        this.useCountryRouting = useCountryRouting;
        this.country = country;
    }
}
