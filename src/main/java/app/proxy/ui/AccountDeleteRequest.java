package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import java.util.ArrayList;

import org.json.JSONObject;

import util.HostResolver;

// suspend fun kirim delete self-service (POST) ke /api/accounts/me/own/delete.
public final class AccountDeleteRequest extends X0.f_2 implements d1.p_2 {
    @Override
    public final Object i(Object $result) {
        HostResolver.throwOnFailure($result);
        // The form body is empty. It exists only so the request can be sent as a POST.
        s1.k_2 delFormBody = new s1.k_2(new ArrayList(), new ArrayList());
        G.e_2 builder = new G.e_2();
        builder.q(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me/own/delete");
        builder.k("POST", delFormBody);
        l.u_2 req = builder.a();
        try {
            s1.w_2 resp = new w1.i(IpInfoClient.getClient(), req).d();
            S0.c_2 result;
            try {
                s1.x_2 body = resp.g;
                String text = body != null ? body.g() : null;
                // The body is parsed even on a non-2xx status. A missing or non-JSON body throws
                // here, and the outer catch turns that into a failure result.
                JSONObject o = new JSONObject(text == null ? "" : text);
                // An empty "error" string becomes null, so null means there is no message to show.
                result = new S0.c_2(Boolean.valueOf(o.optBoolean("ok")), o.optString("error").length() == 0 ? null : o.optString("error"));
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return result;
        } catch (Exception e) {
            // Any exception gives ok=false with the exception message put into the user text.
            return new S0.c_2(Boolean.FALSE, "Gagal terhubung (" + e.getMessage() + "). Coba lagi.");
        }
    }

    @Override
    public final Object c(Object p1, Object p2) {
        l1.m_2 scope = (l1.m_2) p1;
        return ((AccountDeleteRequest) f((V0.d) p2, scope)).i(S0.g_2.c);
    }

    @Override
    public final V0.d f(V0.d completion, Object value) {
        return new AccountDeleteRequest(completion);
    }

    public AccountDeleteRequest(V0.d completion) {
        super(completion);
    }
}
