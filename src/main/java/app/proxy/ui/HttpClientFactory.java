package app.proxy.ui;

import java.util.concurrent.TimeUnit;

public final class HttpClientFactory extends e1.g_2 implements d1.a_2 {
    public static final HttpClientFactory HEADERED_CLIENT = new HttpClientFactory(0, 0);
    public static final HttpClientFactory NO_TIMEOUT_CLIENT = new HttpClientFactory(0, 2);
    public static final HttpClientFactory SHORT_TIMEOUT_CLIENT = new HttpClientFactory(0, 1);
    public final int $id;

    public HttpClientFactory(int arity, int i) {
        super(arity);
        this.$id = i;
    }

    @Override
    public final Object a() {
        // $id picks the client that a() builds: 0 for HEADERED_CLIENT, 1 for SHORT_TIMEOUT_CLIENT,
        // anything else for NO_TIMEOUT_CLIENT.
        switch (this.$id) {
            case 0: {
                s1.r_2 builder = new s1.r_2();
                // Requests go through IpInfoClient.proxyConfig, and every request gets the
                // User-Agent and X-Device-Id headers.
                builder.j = IpInfoClient.proxyConfig;
                TimeUnit unit = TimeUnit.SECONDS;
                builder.r = t1.b_2.b(20L, unit);
                builder.s = t1.b_2.b(30L, unit);
                HeaderInterceptor interceptor = new HeaderInterceptor(0);
                builder.c.add(interceptor);
                return new s1.s_2(builder);
            }
            case 1: {
                // This client has no proxyConfig and no header interceptor, and both timeouts are
                // 10 s.
                s1.r_2 builder2 = new s1.r_2();
                TimeUnit unit = TimeUnit.SECONDS;
                builder2.r = t1.b_2.b(10L, unit);
                builder2.s = t1.b_2.b(10L, unit);
                return new s1.s_2(builder2);
            }
            default: {
                s1.r_2 builder3 = new s1.r_2();
                builder3.j = IpInfoClient.proxyConfig;
                TimeUnit unit = TimeUnit.SECONDS;
                builder3.r = t1.b_2.b(20L, unit);
                // The two zero timeouts are what the NO_TIMEOUT_CLIENT name refers to. Only the
                // first timeout stays at 20 s.
                builder3.s = t1.b_2.b(0L, unit);
                builder3.t = t1.b_2.b(0L, unit);
                HeaderInterceptor interceptor = new HeaderInterceptor(1);
                builder3.c.add(interceptor);
                return new s1.s_2(builder3);
            }
        }
    }
}
