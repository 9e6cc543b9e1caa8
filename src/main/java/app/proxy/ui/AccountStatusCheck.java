/*
 * Probes the account endpoint with a GET and maps only the HTTP status to a HostState, without
 * reading the body. Failures of any kind collapse to UNKNOWN, so DEAD is returned only when the
 * server actually answers 401 or 403.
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

import util.HostResolver;

// suspend fun cek status akun proxy via test call ke /api/accounts/me.
public final class AccountStatusCheck extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostState result = HostState.UNKNOWN;
        HostResolver.throwOnFailure($result);
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me");
        builder.get();
        Request request = builder.build();
        try {
            Response response = IpInfoClient.INSTANCE.getHttpClient().newCall(request).execute();
            HostState state;
            try {
                int code = response.code();
                // 200 gives ALIVE, 401 or 403 gives DEAD, and anything else, such as 404 or 500,
                // gives UNKNOWN.
                state = code == 200 ? HostState.ALIVE : (code != 401 && code != 403 ? HostState.UNKNOWN : HostState.DEAD);
            } catch (Throwable th) {
                HostResolver.closeResponse(response, th);
                throw th;
            }
            // The response is passed to closeResponse on both paths, with the throwable only when
            // the mapping failed.
            HostResolver.closeResponse(response, null);
            result = state;
        } catch (Exception e) {
            // Network errors, timeouts and request failures all report UNKNOWN rather than DEAD.
            return HostState.UNKNOWN;
        }
        return result;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((AccountStatusCheck) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new AccountStatusCheck(completion);
    }

    public AccountStatusCheck(Continuation completion) {
        super(2, completion);
    }
}
