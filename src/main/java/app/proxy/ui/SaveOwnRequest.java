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

// suspend fun simpan kredensial proxy sendiri (POST) ke /api/accounts/me/own; panel mengetesnya dulu.
public final class SaveOwnRequest extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final String login;
    public final String password;
    public final String proto;

    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        FormBody formBody = new FormBody.Builder().add("login", this.login).add("password", this.password).add("proto", this.proto).build();
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me/own");
        builder.method("POST", formBody);
        Request req = builder.build();
        try {
            Response resp = IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute();
            SaveOwnResult result;
            try {
                ResponseBody body = resp.body();
                String text = body != null ? body.string() : null;
                // The body is read on any status: the panel's error text comes with a 4xx too.
                JSONObject o = new JSONObject(text == null ? "" : text);
                String error = o.optString("error");
                String testIp = o.optString("test_ip");
                String testCountry = o.optString("test_country");
                result = new SaveOwnResult(o.optBoolean("ok"), error.length() == 0 ? null : error, testIp.length() == 0 ? null : testIp, testCountry.length() == 0 ? null : testCountry);
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return result;
        } catch (Exception e) {
            return new SaveOwnResult(false, "Gagal terhubung (" + e.getMessage() + "). Coba lagi.", null, null);
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((SaveOwnRequest) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new SaveOwnRequest(this.login, this.password, this.proto, completion);
    }

    public SaveOwnRequest(String login, String password, String proto, Continuation completion) {
        super(2, completion);
        this.login = login;
        this.password = password;
        this.proto = proto;
    }
}
