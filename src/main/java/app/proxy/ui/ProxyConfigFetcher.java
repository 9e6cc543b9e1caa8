/*
 * Fetches the user's proxy configuration with a GET and maps the JSON reply onto ProxyConfig
 * through one of two constructor calls, chosen by ok. Both calls copy user, allow_admin_proxy,
 * own_proxy_set and is_admin, but only the ok branch fills in credentials, host and ports. A
 * non-2xx status leaves the result null, as does a body that is not valid JSON, since the parse
 * error reaches the outer catch.
 */
package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import util.HostResolver;

// suspend fun ambil data akun proxy user dari /api/apk/proxy-config.
// kalau "ok" false, return info parsial (field proxy kosong).
// kalau gagal/exception, return null.
public final class ProxyConfigFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/apk/proxy-config");
        builder.get();
        Request request = builder.build();
        try {
            Response response = IpInfoClient.INSTANCE.getHttpClient().newCall(request).execute();
            ProxyConfig cfg = null;
            try {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    String text = responseBody != null ? responseBody.string() : null;
                    String body = text == null ? "" : text;
                    JSONObject o = new JSONObject(body);
                    // A missing ok counts as false, so a reply that lacks it takes the partial
                    // branch.
                    if (!o.optBoolean("ok")) {
                        // source defaults to none here, so {"ok":false,"user":"u"} gives user u,
                        // source none, an empty account name, login, password and host, and all
                        // four ports 0. The proto argument is null in this branch.
                        cfg = new ProxyConfig(o.optString("user"), o.optString("source", "none"), "", "", "", "", 0, 0, 0, 0, o.optBoolean("allow_admin_proxy"), o.optBoolean("own_proxy_set"), o.optBoolean("is_admin"), true, null, 16384);
                    } else {
                        // Absent keys become "" for strings and 0 for ports, and optInt also gives
                        // 0 for a value it cannot read as a number. proto defaults to socks5,
                        // while source has no default here, unlike the branch above.
                        cfg = new ProxyConfig(
                                o.optString("user"),
                                o.optString("source"),
                                o.optString("account_name"),
                                o.optString("login"),
                                o.optString("password"),
                                o.optString("host"),
                                o.optInt("socks5_rotating_port"),
                                o.optInt("http_rotating_port"),
                                o.optInt("sticky_port_min"),
                                o.optInt("sticky_port_max"),
                                o.optBoolean("allow_admin_proxy"),
                                o.optBoolean("own_proxy_set"),
                                o.optBoolean("is_admin"),
                                false,
                                o.optString("proto", "socks5"),
                                8192);
                    }
                }
            } catch (Throwable th) {
                HostResolver.closeResponse(response, th);
                throw th;
            }
            HostResolver.closeResponse(response, null);
            // The response goes to closeResponse before cfg is returned. On failure the throwable
            // is passed too and then rethrown.
            return cfg;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((ProxyConfigFetcher) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new ProxyConfigFetcher(completion);
    }

    public ProxyConfigFetcher(Continuation completion) {
        super(2, completion);
    }
}
