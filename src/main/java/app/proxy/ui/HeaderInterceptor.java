package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import session.SessionStore;

// header tiap request: User-Agent + X-Device-Id.
public final class HeaderInterceptor implements s1.p_2 {
    public final int variant;

    public HeaderInterceptor(int variant) {
        this.variant = variant;
    }

    @Override
    public final s1.w_2 a(x1.f_2 chain) {
        // Both variants add the same two headers, so the variant number changes nothing about the
        // request.
        switch (this.variant) {
            case 0: {
                G.e_2 builder = chain.e.e();
                builder.j("User-Agent", Secrets.INSTANCE.getUserAgent());
                SessionStore store = IpInfoClient.store;
                // The device id is read from the store on every request, so a changed id applies
                // from the next call.
                builder.j("X-Device-Id", store.deviceId());
                return chain.b(builder.a());
            }
            default: {
                G.e_2 builder = chain.e.e();
                builder.j("User-Agent", Secrets.INSTANCE.getUserAgent());
                SessionStore store = IpInfoClient.store;
                builder.j("X-Device-Id", store.deviceId());
                return chain.b(builder.a());
            }
        }
    }
}
