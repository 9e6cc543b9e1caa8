/*
 * Tells the panel to end the session, then removes the saved dp_session and username entries from
 * the prefs whatever the reply. A failed request that throws an Exception is swallowed and does
 * not stop the local clear.
 */
package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.FormBody;
import okhttp3.Request;

import util.HostResolver;

// suspend fun logout (POST) ke /api/auth/logout, lalu cookie sesi dan username dihapus dari prefs.
public final class LogoutCall extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        // OkHttp needs a request body for POST, so an empty form body is sent.
        FormBody logoutFormBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/auth/logout");
        builder.method("POST", logoutFormBody);
        Request req = builder.build();
        try {
            // The reply is closed unread; its content is not used.
            HostResolver.closeResponse(IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute(), null);
        } catch (Exception e) {
            // The local logout below happens whether or not the panel was reached.
        }
        // apply() writes to disk asynchronously, but the in-memory values are already gone when it
        // returns.
        IpInfoClient.store.getPrefs().edit().remove("dp_session").remove("username").apply();
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((LogoutCall) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new LogoutCall(completion);
    }

    public LogoutCall(Continuation completion) {
        super(2, completion);
    }
}
