package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import util.HostResolver;

// suspend fun cek status akun proxy via test call ke /api/accounts/me.
public final class AccountStatusCheck extends X0.f_2 implements d1.p_2 {
    @Override
    public final Object i(Object $result) {
        // Starts as UNKNOWN, so only a completed call with a recognised status code changes the
        // answer.
        HostState result = HostState.UNKNOWN;
        HostResolver.throwOnFailure($result);
        G.e_2 builder = new G.e_2();
        builder.q(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me");
        builder.h();
        l.u_2 request = builder.a();
        try {
            s1.w_2 response = new w1.i(IpInfoClient.getClient(), request).d();
            HostState state;
            try {
                int code = response.d;
                // Only 200 means alive, and only 401 or 403 means dead. Any other code, such as
                // 500 or 429, stays UNKNOWN, so a server error never marks the account dead.
                state = code == 200 ? HostState.ALIVE : (code != 401 && code != 403 ? HostState.UNKNOWN : HostState.DEAD);
            } catch (Throwable th) {
                // The response is closed before rethrowing, so a failed status read still releases
                // it.
                HostResolver.closeResponse(response, th);
                throw th;
            }
            HostResolver.closeResponse(response, null);
            result = state;
        } catch (Exception e) {
            // A network failure also gives UNKNOWN, not DEAD.
            return HostState.UNKNOWN;
        }
        return result;
    }

    @Override
    public final Object c(Object p1, Object p2) {
        l1.m_2 scope = (l1.m_2) p1;
        return ((AccountStatusCheck) f((V0.d) p2, scope)).i(S0.g_2.c);
    }

    @Override
    public final V0.d f(V0.d completion, Object value) {
        return new AccountStatusCheck(completion);
    }

    public AccountStatusCheck(V0.d completion) {
        super(completion);
    }
}
