/*
 * Posts the username and password as a form to the panel's /api/auth/login through IpInfoClient's
 * shared client and maps the JSON reply to LoginSuccess or LoginFailure. Those two share no
 * supertype, so the body returns Object. Any Exception from the call, the body or the parse
 * becomes a LoginFailure carrying the exception message.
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
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import util.HostResolver;

// suspend fun login (POST) ke /api/auth/login: LoginSuccess kalau ok (username disimpan), kalau tidak
// LoginFailure(pesan).
public final class LoginCall extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final String username;
    public final String password;

    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        FormBody loginFormBody = new FormBody.Builder().add("username", this.username).add("password", this.password).build();
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/auth/login");
        builder.method("POST", loginFormBody);
        Request req = builder.build();
        try {
            // Blocking call; the response is closed on both paths below.
            Response resp = IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute();
            Object result;
            try {
                ResponseBody body = resp.body();
                String text = body != null ? body.string() : null;
                // An empty body becomes "", which JSONObject rejects; that exception is rethrown
                // below and shown as a connection failure, not as the panel's error.
                JSONObject o = new JSONObject(text == null ? "" : text);
                // A missing or non-boolean ok reads as false.
                if (o.optBoolean("ok")) {
                    // The cookie jar has kept dp_session; the username is kept for refreshUi.
                    IpInfoClient.store.getPrefs().edit().putString("username", this.username).apply();
                    result = LoginSuccess.INSTANCE;
                } else {
                    // The panel's "error" text is used when present, otherwise the default
                    // message.
                    result = new LoginFailure(o.optString("error", "Login gagal."));
                }
            } catch (Throwable th) {
                // The response is closed before the throwable reaches the outer catch.
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return result;
        } catch (Exception e) {
            return new LoginFailure("Gagal terhubung (" + e.getMessage() + "). Coba lagi.");
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        // Each call builds a new instance via create, so the credentials are copied into a run of
        // its own.
        return ((LoginCall) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new LoginCall(this.username, this.password, completion);
    }

    public LoginCall(String username, String password, Continuation completion) {
        super(2, completion);
        this.username = username;
        this.password = password;
    }
}
