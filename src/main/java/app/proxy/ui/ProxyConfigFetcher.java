package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import org.json.JSONObject;

import util.HostResolver;

// suspend fun ambil data akun proxy user dari /api/apk/proxy-config.
// kalau "ok" false, return info parsial (field proxy kosong).
// kalau gagal/exception, return null.
public final class ProxyConfigFetcher extends X0.f_2 implements d1.p_2 {
    @Override
    public final Object i(Object $result) {
        HostResolver.throwOnFailure($result);
        G.e_2 builder = new G.e_2();
        builder.q(Secrets.INSTANCE.getBaseUrl() + "/api/apk/proxy-config");
        builder.h();
        l.u_2 request = builder.a();
        try {
            s1.w_2 response = new w1.i(IpInfoClient.getClient(), request).d();
            ProxyConfig cfg = null;
            try {
                // A non-success status leaves cfg null, the same as an exception.
                if (response.e()) {
                    s1.x_2 responseBody = response.g;
                    String text = responseBody != null ? responseBody.g() : null;
                    String body = text == null ? "" : text;
                    JSONObject o = new JSONObject(body);
                    if (!o.optBoolean("ok")) {
                        // Keeps user, source and the three permission flags, sets the proxy
                        // strings to empty and the ports to 0, and leaves proto null. A missing
                        // source reads as "none".
                        cfg = new ProxyConfig(o.optString("user"), o.optString("source", "none"), "", "", "", "", 0, 0, 0, 0, o.optBoolean("allow_admin_proxy"), o.optBoolean("own_proxy_set"), o.optBoolean("is_admin"), true, null, 16384);
                    } else {
                        // Missing numeric keys read as 0, and a missing proto falls back to
                        // "socks5".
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
                // The response is closed before rethrowing, so a JSON error does not leave it
                // open.
                HostResolver.closeResponse(response, th);
                throw th;
            }
            HostResolver.closeResponse(response, null);
            return cfg;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object c(Object p1, Object p2) {
        l1.m_2 scope = (l1.m_2) p1;
        return ((ProxyConfigFetcher) f((V0.d) p2, scope)).i(S0.g_2.c);
    }

    @Override
    public final V0.d f(V0.d completion, Object value) {
        return new ProxyConfigFetcher(completion);
    }

    public ProxyConfigFetcher(V0.d completion) {
        super(completion);
    }
}
