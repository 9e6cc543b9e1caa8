package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import util.HostResolver;

public final class IpInfoFetcher extends X0.f_2 implements d1.p_2 {
    @Override
    public final Object i(Object $result) {
        HostResolver.throwOnFailure($result);
        try {
            G.e_2 builder = new G.e_2();
            // The fields parameter limits the reply to the keys that parseIpApiResponse reads.
            builder.q("https://" + Secrets.INSTANCE.getIpApiHost() + "/json/?fields=status,message,query,country,countryCode,regionName,city,zip,isp,org,as,timezone");
            builder.j("User-Agent", Secrets.INSTANCE.getUserAgent());
            builder.h();
            l.u_2 r = builder.a();
            // Uses the client from ipifyClient rather than the shared getClient() one.
            s1.s_2 client = (s1.s_2) IpInfoClient.ipifyClient.a();
            s1.w_2 resp = new w1.i(client, r).d();
            IpInfo info = null;
            try {
                // A non-success status returns null without reading the body.
                if (resp.e()) {
                    s1.x_2 body = resp.g;
                    String json = body != null ? body.g() : null;
                    info = IpInfoClient.parseIpApiResponse(json == null ? "" : json);
                }
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return info;
        } catch (Exception e) {
            // Every failure collapses to null, so callers cannot tell a network error from a bad
            // reply.
            return null;
        }
    }

    @Override
    public final Object c(Object p1, Object p2) {
        l1.m_2 scope = (l1.m_2) p1;
        return ((IpInfoFetcher) f((V0.d) p2, scope)).i(S0.g_2.c);
    }

    @Override
    public final V0.d f(V0.d completion, Object value) {
        return new IpInfoFetcher(completion);
    }

    public IpInfoFetcher(V0.d completion) {
        super(completion);
    }
}
