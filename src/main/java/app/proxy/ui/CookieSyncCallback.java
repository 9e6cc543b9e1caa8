package app.proxy.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.proxy.data.SessionStore;
import id.norvoto.proxy.Secrets;
import kotlin.jvm.internal.Intrinsics;

/** Sets the device cookie for the panel's base URL, then reloads the panel. */
public final class CookieSyncCallback implements ValueCallback {
    public final CookieManager cookieManager;
    public final WebPanelFragment owner;

    public CookieSyncCallback(CookieManager cookieManager, WebPanelFragment webPanelFragment) {
        this.cookieManager = cookieManager;
        this.owner = webPanelFragment;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // The result flag from the earlier cookie call is ignored, and the cookie is set either
        // way.
        Boolean ok = (Boolean) obj;
        WebPanelFragment fragment = this.owner;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        IpInfoClient ipInfoClient = IpInfoClient.INSTANCE;
        String baseUrl = Secrets.INSTANCE.getBaseUrl();
        SessionStore sessionStore = fragment.store;
        if (sessionStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        // If deviceId() returns "abc", the cookie is "dp_dev=abc; Path=/", which applies to every path
        // under the base URL.
        String cookie = "dp_dev=" + sessionStore.deviceId() + "; Path=/";
        CookieManager cookieManager = this.cookieManager;
        // The reload happens in the callback, only after the cookie set has completed.
        cookieManager.setCookie(baseUrl, cookie, new CookieReloadCallback(cookieManager, fragment));
    }
}
