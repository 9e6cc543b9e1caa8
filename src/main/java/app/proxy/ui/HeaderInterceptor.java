/*
 * Adds the app's User-Agent and the stored device id to every request that passes through a client
 * it is installed on. Both switch branches do the same work, so variant only selects which of two
 * identical branches runs.
 */
package app.proxy.ui;

import app.proxy.data.SessionStore;

import id.norvoto.proxy.Secrets;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// header tiap request: User-Agent + X-Device-Id.
public final class HeaderInterceptor implements Interceptor {
    public final int variant;

    public HeaderInterceptor(int variant) {
        this.variant = variant;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (this.variant) {
            case 0: {
                Request.Builder builder = chain.request().newBuilder();
                // header() replaces any value the request already carries for that name instead of
                // adding a second one.
                builder.header("User-Agent", Secrets.INSTANCE.getUserAgent());
                SessionStore store = IpInfoClient.store;
                // The device id is fetched from the store on every request rather than once per
                // interceptor.
                builder.header("X-Device-Id", store.deviceId());
                return chain.proceed(builder.build());
            }
            default: {
                Request.Builder builder = chain.request().newBuilder();
                builder.header("User-Agent", Secrets.INSTANCE.getUserAgent());
                SessionStore store = IpInfoClient.store;
                builder.header("X-Device-Id", store.deviceId());
                return chain.proceed(builder.build());
            }
        }
    }
}
