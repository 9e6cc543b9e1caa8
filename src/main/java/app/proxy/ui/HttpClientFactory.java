/*
 * Builds OkHttpClient instances on demand as a zero-argument Kotlin function, one variant per
 * constant. Each invoke call creates a new client, and nothing here caches it. The two
 * cookie-sharing variants rely on IpInfoClient's cookie jar and on HeaderInterceptor, while the
 * short-timeout one is a bare client.
 */
package app.proxy.ui;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

public final class HttpClientFactory extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final HttpClientFactory HEADERED_CLIENT = new HttpClientFactory(0, 0);
    public static final HttpClientFactory NO_TIMEOUT_CLIENT = new HttpClientFactory(0, 2);
    public static final HttpClientFactory SHORT_TIMEOUT_CLIENT = new HttpClientFactory(0, 1);
    public final int $id;

    public HttpClientFactory(int arity, int i) {
        // The arity is 0 for all three constants, matching Function0.
        super(arity);
        this.$id = i;
    }

    @Override
    public final OkHttpClient invoke() {
        // $id picks the client that invoke() builds: 0 for HEADERED_CLIENT, 1 for SHORT_TIMEOUT_CLIENT,
        // anything else for NO_TIMEOUT_CLIENT.
        switch (this.$id) {
            case 0: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Requests go through IpInfoClient.cookieJar, and every request gets the
                // User-Agent and X-Device-Id headers.
                builder.cookieJar(IpInfoClient.INSTANCE.getCookieJar());
                TimeUnit unit = TimeUnit.SECONDS;
                builder.connectTimeout(20L, unit);
                // The write timeout is not set here, so OkHttp's default applies.
                builder.readTimeout(30L, unit);
                HeaderInterceptor interceptor = new HeaderInterceptor(0);
                builder.addInterceptor(interceptor);
                return builder.build();
            }
            case 1: {
                // This client has no cookieJar and no header interceptor, and both timeouts are
                // 10 s.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                builder.connectTimeout(10L, unit);
                builder.readTimeout(10L, unit);
                return builder.build();
            }
            default: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.cookieJar(IpInfoClient.INSTANCE.getCookieJar());
                TimeUnit unit = TimeUnit.SECONDS;
                builder.connectTimeout(20L, unit);
                // A zero read or write timeout means no timeout in OkHttp, so reads can wait
                // indefinitely on a slow or long-lived stream. Only connecting is still capped, at
                // 20 s.
                builder.readTimeout(0L, unit);
                builder.writeTimeout(0L, unit);
                // Variant 1 of HeaderInterceptor adds the same headers as variant 0.
                HeaderInterceptor interceptor = new HeaderInterceptor(1);
                builder.addInterceptor(interceptor);
                return builder.build();
            }
        }
    }
}
