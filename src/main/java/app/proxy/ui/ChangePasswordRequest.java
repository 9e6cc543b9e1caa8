/*
 * Posts the three password fields as a form to the panel's /api/accounts/me/password through
 * IpInfoClient's shared HTTP client and turns the JSON reply into a ChangePasswordResult. The
 * request runs blocking inside invokeSuspend. Any Exception from the network, from reading the
 * body or from parsing it ends as a Failure carrying that exception's message, so callers receive
 * no thrown Exception.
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

// suspend fun ganti kata sandi (POST) ke /api/accounts/me/password: PasswordChanged (berhasil),
// SessionEnded (berhasil dan sesi diakhiri panel) atau Failure(pesan).
public final class ChangePasswordRequest extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final String currentPassword;
    public final String newPassword;
    public final String confirmPassword;

    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        FormBody pwFormBody = new FormBody.Builder()
                .add("current_password", this.currentPassword)
                .add("new_password", this.newPassword)
                .add("confirm_password", this.confirmPassword)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me/password");
        builder.method("POST", pwFormBody);
        Request req = builder.build();
        try {
            // execute() blocks until the reply arrives; the response is closed on both paths
            // below.
            Response resp = IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute();
            ChangePasswordResult result;
            try {
                ResponseBody body = resp.body();
                String text = body != null ? body.string() : null;
                // An empty or missing body becomes "", which JSONObject rejects with a
                // JSONException; that is rethrown below and reported by the outer catch as a
                // connection failure, not as the panel's error.
                JSONObject o = new JSONObject(text == null ? "" : text);
                // optBoolean gives false when "ok" is absent or not a boolean, so such a reply
                // counts as a failure with the panel's "error" text, or the default message when
                // that is missing too.
                if (!o.optBoolean("ok")) {
                    result = new Failure(o.optString("error", "Gagal mengganti kata sandi."));
                } else {
                    // session_ended is read only once ok is true; a missing flag means
                    // PasswordChanged.
                    result = o.optBoolean("session_ended") ? SessionEnded.INSTANCE : PasswordChanged.INSTANCE;
                }
            } catch (Throwable th) {
                // The response is closed before the throwable travels on to the outer catch.
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return result;
        } catch (Exception e) {
            // Catches IOException and JSONException alike; an Error thrown above is not caught.
            return new Failure("Gagal terhubung (" + e.getMessage() + "). Coba lagi.");
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        // Each call builds a fresh instance through create, carrying the captured passwords, then
        // runs the body at once with Unit as the resume value.
        return ((ChangePasswordRequest) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new ChangePasswordRequest(this.currentPassword, this.newPassword, this.confirmPassword, completion);
    }

    public ChangePasswordRequest(String currentPassword, String newPassword, String confirmPassword, Continuation completion) {
        super(2, completion);
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
