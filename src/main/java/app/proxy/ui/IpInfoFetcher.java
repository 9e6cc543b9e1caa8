/*
 * Looks up public IP details from the IP lookup host in Secrets and returns the parsed IpInfo, or
 * null. The request goes through the client taken from IpInfoClient's lazy holder, and the body is
 * handed to IpInfoClient.parseIpInfo. A non-2xx status or any exception yields null.
 */
package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.HostResolver;

public final class IpInfoFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        // The try also covers building the request, so a malformed host from Secrets returns null
        // instead of throwing.
        try {
            Request.Builder builder = new Request.Builder();
            // The fields parameter limits the reply to the keys that parseIpInfo reads.
            builder.url("https://" + Secrets.INSTANCE.getIpApiHost() + "/json/?fields=status,message,query,country,countryCode,regionName,city,zip,isp,org,as,timezone");
            builder.header("User-Agent", Secrets.INSTANCE.getUserAgent());
            builder.get();
            Request r = builder.build();
            OkHttpClient client = IpInfoClient.INSTANCE.getIpifyClientLazy().getValue();
            Response resp = client.newCall(r).execute();
            IpInfo info = null;
            try {
                if (resp.isSuccessful()) {
                    ResponseBody body = resp.body();
                    String json = body != null ? body.string() : null;
                    // A missing body is passed to parseIpInfo as an empty string rather than null.
                    info = IpInfoClient.INSTANCE.parseIpInfo(json == null ? "" : json);
                }
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            // The response goes to closeResponse on both paths. A throwable from parsing is passed
            // along and then rethrown, ending in the null return below.
            HostResolver.closeResponse(resp, null);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((IpInfoFetcher) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new IpInfoFetcher(completion);
    }

    public IpInfoFetcher(Continuation completion) {
        super(2, completion);
    }
}
