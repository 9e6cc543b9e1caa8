/*
 * Sends the account self-delete request as a POST to the base URL's delete endpoint and turns the
 * reply into a Pair of a success flag and an optional error text. The call runs synchronously
 * inside the coroutine body, and invoke builds a fresh instance through create and runs its body
 * at once. Any exception, from the network or from parsing, becomes a false result with a message
 * instead of propagating.
 */
package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import java.util.ArrayList;

import kotlin.Pair;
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

// suspend fun kirim delete self-service (POST) ke /api/accounts/me/own/delete.
public final class AccountDeleteRequest extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        // OkHttp rejects a POST without a body, so an empty form is sent.
        FormBody delFormBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me/own/delete");
        builder.method("POST", delFormBody);
        Request req = builder.build();
        try {
            Response resp = IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute();
            Pair result;
            try {
                ResponseBody body = resp.body();
                String text = body != null ? body.string() : null;
                JSONObject o = new JSONObject(text == null ? "" : text);
                // A missing ok reads as false, and a missing or empty error reads as null, so
                // {"ok":true} gives (true, null) and {"ok":false,"error":"x"} gives (false, "x").
                result = new Pair(Boolean.valueOf(o.optBoolean("ok")), o.optString("error").length() == 0 ? null : o.optString("error"));
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return result;
        } catch (Exception e) {
            // An empty or non-JSON body also ends up here, because JSONObject("") throws.
            return new Pair(Boolean.FALSE, "Gagal terhubung (" + e.getMessage() + "). Coba lagi.");
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((AccountDeleteRequest) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new AccountDeleteRequest(completion);
    }

    public AccountDeleteRequest(Continuation completion) {
        super(2, completion);
    }
}
