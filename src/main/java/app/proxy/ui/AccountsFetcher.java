/*
 * Loads the user's proxy account list from the account endpoint and builds an AccountsInfo from
 * it, or returns null. Null covers every unusable outcome alike: a non-2xx status, a reply whose
 * ok is false, an unparsable body or a network exception, so callers cannot tell them apart.
 * Listed accounts are built with the flag false, and the own-proxy entry, when present, gets true
 * and is placed first.
 */
package app.proxy.ui;

import id.norvoto.proxy.Secrets;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import util.HostResolver;

// suspend fun fetch list akun proxy user + status current + opsi bawa proxy sendiri.
public final class AccountsFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    @Override
    public final Object invokeSuspend(Object $result) {
        HostResolver.throwOnFailure($result);
        Request.Builder builder = new Request.Builder();
        builder.url(Secrets.INSTANCE.getBaseUrl() + "/api/accounts/me");
        builder.get();
        Request req = builder.build();
        try {
            Response resp = IpInfoClient.INSTANCE.getHttpClient().newCall(req).execute();
            AccountsInfo info = null;
            try {
                // A non-2xx status leaves info null without reading the body.
                if (resp.isSuccessful()) {
                    ResponseBody responseBody = resp.body();
                    String text = responseBody != null ? responseBody.string() : null;
                    String body = text == null ? "" : text;
                    JSONObject o = new JSONObject(body);
                    // An absent or false ok also leaves info null.
                    if (o.optBoolean("ok")) {
                        boolean allowAdminProxy = o.optBoolean("allow_admin_proxy");
                        ArrayList accounts = new ArrayList<>();
                        JSONArray arr = o.optJSONArray("accounts");
                        if (arr != null) {
                            for (int i = 0, n = arr.length(); i < n; i++) {
                                JSONObject a = arr.optJSONObject(i);
                                // Array items that are not JSON objects are skipped rather than
                                // failing the whole list.
                                if (a == null) continue;
                                String name = a.optString("name");
                                String login = a.optString("login");
                                // A missing name or login becomes an empty string, since optString
                                // returns "" for absent keys.
                                accounts.add(new MyAccount(name, login, false));
                            }
                        }
                        // tambah proxy sendiri (kalau own_proxy_set) sbg entry paling atas.
                        if (o.optBoolean("own_proxy_set")) {
                            String ownProxyUser = o.optString("own_proxy_user");
                            // Inserting at index 0 shifts the server's accounts down: with
                            // accounts [A, B] and own_proxy_set true, the list becomes [own, A,
                            // B]. The entry has an empty name and uses own_proxy_user as its
                            // login.
                            accounts.add(0, new MyAccount("", ownProxyUser, true));
                        }
                        String current = o.optString("current");
                        // own_proxy_set and own_proxy_user are read again here for the
                        // AccountsInfo fields, and they match the values used for the list entry
                        // above.
                        boolean ownProxySet = o.optBoolean("own_proxy_set");
                        String ownProxyUser2 = o.optString("own_proxy_user");
                        String ownProxyLogin = o.optString("own_proxy_login");
                        // A reply without own_proxy_proto defaults to socks5.
                        String ownProxyProto = o.optString("own_proxy_proto", "socks5");
                        info = new AccountsInfo(accounts, current, allowAdminProxy, ownProxySet, ownProxyUser2, ownProxyLogin, ownProxyProto);
                    }
                }
            } catch (Throwable th) {
                HostResolver.closeResponse(resp, th);
                throw th;
            }
            HostResolver.closeResponse(resp, null);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        return ((AccountsFetcher) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new AccountsFetcher(completion);
    }

    public AccountsFetcher(Continuation completion) {
        super(2, completion);
    }
}
